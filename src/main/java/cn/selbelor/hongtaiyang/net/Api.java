/*
 * Holds server endpoint strings as public static fields. Each field is built once, at class
 * initialisation, by appending a path to ROOT_URL, which in turn appends /api to IP. IP comes from
 * the api.ip system property, with a built-in default. Callers read the fields directly. The
 * fields are not final, so code may reassign them, but a derived field keeps the value computed at
 * load time.
 */
package cn.selbelor.hongtaiyang.net;

public class Api {
    /**
     * Read only once, when the class loads, so the api.ip system property must be set before the
     * first access to Api; later changes to the property are not seen.
     */
    public static String IP = System.getProperty("api.ip", "http://app.service.example");
    /**
     * Must stay below IP because static fields initialise top to bottom; moved above it, IP would
     * still be null and this would become the text null followed by /api. Reassigning IP at
     * runtime does not update this value.
     */
    public static String ROOT_URL = IP + "/api";
    /**
     * Every endpoint below is a plain concatenation; with api.ip set to a base B, this one becomes
     * B followed by /api/commonServer/getHtml.
     */
    public static String getHtml = ROOT_URL + "/commonServer/getHtml";
    /**
     * Login, registration and SMS paths sit directly under /login and /common rather than under a
     * service segment such as /userApi.
     */
    public static String login = ROOT_URL + "/login/token";
    public static String register = ROOT_URL + "/login/register";
    public static String resetPwdBySmsCode = ROOT_URL + "/common/resetPwdBySmsCode";
    public static String getSmsCode = ROOT_URL + "/common/getSmsCode";
    public static String getMobile = ROOT_URL + "/common/getMobile";
    public static String getPar = ROOT_URL + "/commonServer/getPar";
    public static String verifyMobileBind = ROOT_URL + "/commonServer/verifyMobileBind";
    public static String verifyMobile = ROOT_URL + "/commonServer/verifyMobile";
    /**
     * Mobile binding changes go under /front/user, while mobile verification sits under
     * /commonServer.
     */
    public static String bindMobile = ROOT_URL + "/front/user/bindMobile";
    public static String changeMobile = ROOT_URL + "/front/user/changeMobile";
    public static String upload = ROOT_URL + "/file/upload";
    /**
     * The path ends in /login/token like the login field, but it sits under /userApi/faceLogin, so
     * only the prefix tells the two apart.
     */
    public static String faceLogin = ROOT_URL + "/userApi/faceLogin/login/token";
    public static String getUserType = ROOT_URL + "/commonServer/getUserType";
    public static String getTag = ROOT_URL + "/commonServer/getTag";
    public static String payconfig = ROOT_URL + "/payconfig/page";
    public static String updateMine = ROOT_URL + "/front/user/updateMine";
    public static String update = ROOT_URL + "/front/user/update";
    public static String upNickName = ROOT_URL + "/commonServer/upNickName";
    public static String upAvatar = ROOT_URL + "/commonServer/upAvatar";
    public static String rongGetUserInfo = ROOT_URL + "/commonServer/rongGetUserInfo";
    public static String get_version = ROOT_URL + "/commonServer/get_version";
    public static String getAreaAll = ROOT_URL + "/area/all";
    /**
     * From here on, most paths sit under /userApi; the ones under /waiterApi use a different
     * prefix on the same ROOT_URL.
     */
    public static String certification = ROOT_URL + "/userApi/certification";
    public static String addSuggest = ROOT_URL + "/waiterApi/addSuggest";
    public static String FeedbackList = ROOT_URL + "/waiterApi/suggestList";
    public static String myNews = ROOT_URL + "/userApi/myNews";
    public static String newDetail = ROOT_URL + "/waiterApi/newDetail";
    public static String userInfo = ROOT_URL + "/userApi/userInfo";
    public static String myComment = ROOT_URL + "/userApi/myComment";
    public static String homePageHead = ROOT_URL + "/userApi/homePageHead";
    public static String homePageRecom = ROOT_URL + "/userApi/homePageRecom";
    public static String mapSerch = ROOT_URL + "/userApi/mapSerch";
    public static String hotSearch = ROOT_URL + "/userApi/hotSearch";
    public static String sendSearch = ROOT_URL + "/userApi/sendSearch";
    public static String getBrandList = ROOT_URL + "/userApi/brand";
    public static String shopServers = ROOT_URL + "/userApi/shopServers";
    public static String shopDetail = ROOT_URL + "/userApi/shopDetail";
    public static String brandSearch = ROOT_URL + "/userApi/brandSearch";
    public static String shopSearch = ROOT_URL + "/userApi/shopSearch";
    public static String getAreaBylocateAddress = ROOT_URL + "/userApi/getAreaBylocateAddress";
    public static String getAreaByProvinceAndCity = ROOT_URL + "/userApi/getAreaByProvinceAndCity";
    public static String hotTag = ROOT_URL + "/userApi/hotTag";
    public static String waiterDetail = ROOT_URL + "/userApi/waiterDetail";
    public static String selfInfo = ROOT_URL + "/userApi/selfInfo";
    public static String addCollect = ROOT_URL + "/userApi/addCollect";
    public static String delCollect = ROOT_URL + "/userApi/delCollect";
    public static String collect = ROOT_URL + "/userApi/collect";

    public static String waiterServer = ROOT_URL + "/userApi/waiterServer";
    public static String waiterComment = ROOT_URL + "/userApi/waiterComment";
    public static String waiterShows = ROOT_URL + "/userApi/waiterShows";
    /**
     * technicianServiceDetail further down resolves to this same /userApi/proDetail path, so both
     * fields hold equal strings.
     */
    public static String proDetail = ROOT_URL + "/userApi/proDetail";
    public static String delOrder = ROOT_URL + "/userApi/delOrder";
    public static String collectShow = ROOT_URL + "/userApi/collectShow";
    public static String proAllComment = ROOT_URL + "/userApi/proAllComment";
    public static String tranRecord = ROOT_URL + "/userApi/tranRecord";

    public static String myCollect = ROOT_URL + "/userApi/myCollect";
    public static String collectPro = ROOT_URL + "/userApi/collectPro";
    public static String collectDelete = ROOT_URL + "/userApi/collectDelete";
    public static String imageOrVideo = ROOT_URL + "/userApi/imageOrVideo";
    public static String myAddress = ROOT_URL + "/userApi/myAddress";
    /**
     * In the order fields that follow, aheadCause resolves to the aheadCause2 path and
     * getNightPrice to getNightMoney. For these two, the field name and the last path segment
     * differ.
     */
    public static String orderInit = ROOT_URL + "/userApi/orderInit";
    //计算费用
    public static String expenses = ROOT_URL + "/userApi/expenses";
    //计算夜间费用
    public static String getNightPrice = ROOT_URL + "/userApi/getNightMoney";
    //预约前判断
    public static String checkDownOrder = ROOT_URL + "/userApi/checkDownOrder";
    //临时预约
    public static String aheadCause = ROOT_URL + "/userApi/aheadCause2";
    //正式下单
    public static String downOrder = ROOT_URL + "/userApi/downOrder";
    //订单状态
    public static String paySuccess = ROOT_URL + "/userApi/paySuccess";
    //生成支付订单
    public static String appPay = ROOT_URL + "/pay/app";
    /**
     * Adding, editing and deleting an address each have their own path; myAddress above is a
     * separate path.
     */
    public static String deleteAddress = ROOT_URL + "/userApi/deleteAddress";
    public static String addAddress = ROOT_URL + "/userApi/addAddress";
    public static String editAddress = ROOT_URL + "/userApi/editAddress";
    public static String sales = ROOT_URL + "/userApi/sales";
    public static String cancelOrder = ROOT_URL + "/userApi/cancelOrder";
    public static String myOrder = ROOT_URL + "/userApi/myOrder";
    public static String obliCount = ROOT_URL + "/userApi/obliCount";
    //临时预约倒计时
    public static String countDown = ROOT_URL + "/commonServer/countDown";
    public static String orderDetail = ROOT_URL + "/userApi/orderDetail";
    public static String police = ROOT_URL + "/userApi/police";
    public static String startServer = ROOT_URL + "/userApi/startServer";
    public static String refund = ROOT_URL + "/userApi/refund";
    public static String userComment = ROOT_URL + "/userApi/userComment";
    public static String upComment = ROOT_URL + "/userApi/upComment";
    public static String refundDetail = ROOT_URL + "/userApi/refundDetail";
    public static String application = ROOT_URL + "/userApi/application";
    /**
     * One of the /waiterApi paths, alongside addSuggest, FeedbackList, newDetail, friendQR and
     * myFriend.
     */
    public static String helpProblemList = ROOT_URL + "/waiterApi/helpProblemList";
    public static String commentReply = ROOT_URL + "/userApi/commentReply";
    //点击下载app 统计
    public static String sharDownload = ROOT_URL + "/commonServer/sharDownload";
    //技师二维码加好友
    public static String friendQR = ROOT_URL + "/waiterApi/friendQR";
    public static String myFriend = ROOT_URL + "/waiterApi/myFriend";
    public static String userTransactionRecord = ROOT_URL + "/userApi/userTransactionRecord";
    //技师介绍详情
    public static String technicianIntroDetail = ROOT_URL + "/userApi/prowaiterDetail";
    //技师技术详情
    public static String technicianServiceDetail = ROOT_URL + "/userApi/proDetail";

    /**
     * The wallet field names differ from their paths: myWallet maps to getPayBalance and charge
     * maps to addBalance.
     */
    public static String balanceDetail = ROOT_URL + "/userApi/payBalancedetail";
    public static String myWallet = ROOT_URL + "/userApi/getPayBalance";
    public static String charge = ROOT_URL + "/userApi/addBalance";
    public static String authSwitch = ROOT_URL + "/userApi/isauthennFlg";

    /**
     * The field name and the path differ here too; the path is /userApi/getSystemflg.
     */
    public static String HUAWEIVerify = ROOT_URL + "/userApi/getSystemflg";
    public static String changeService = ROOT_URL + "/userApi/changeOrderServer";
    //手机号登陆
    public static String phoneLogin = ROOT_URL + "/userApi/getMobileByToken/login/token";

    /**
     * Resolves to /commonServer/oss/info, the only path here with two segments after commonServer.
     */
    public static String getOssConfig = ROOT_URL + "/commonServer/oss/info";

    /**
     * Resolves to /userApi/checkTimeOrder and, like the others, is fixed once the class has
     * loaded.
     */
    public static String getReserveTime = ROOT_URL + "/userApi/checkTimeOrder";


}
