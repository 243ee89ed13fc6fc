/*
 * Uploads local image, video and voice files to an Alibaba Cloud OSS bucket and reports each
 * file's public URL to callers on the UI thread. The single-file entry points resolve a path with
 * WUtils.getRealPathFromUri and pass it to getOSSTask or getVoiceOSSTask. Those build a fresh
 * OSSClient through initOSS from STS credentials, derive a random object key and start an
 * asynchronous put. mBean must be set before asyncUpLoad or asyncVideoUpLoad runs, and initOSS
 * reads the endpoint from it for every client. addImgs fans a list of paths out over single
 * uploads and counts successes so it can report the batch, while increseIndex is shared by all
 * uploads to number results.
 */
package cn.selbelor.hongtaiyang.utils.ossutils

import android.app.Activity
import cn.selbelor.hongtaiyang.domain.OssConfigBean
import cn.selbelor.hongtaiyang.utils.MyUtils
import cn.selbelor.hongtaiyang.utils.WUtils
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 *阿里云图片上传服务
 */
class OSSUtils {
    companion object {
        /**
         * Shared config holding STS credentials and the endpoint. asyncUpLoad and asyncVideoUpLoad
         * dereference it with !!, so they throw NullPointerException while it is still null.
         */
        var mBean: OssConfigBean? = null

        /** Public media base URL (system property oss.url), ends with a slash. */
        private val ossUrl: String = System.getProperty("oss.url", "http://media-bucket.example/")

        /**
         * Process-wide counter that is never reset. getOSSTask takes the pre-increment value for
         * each success, so the first success gets 0, the next 1, and so on.
         */
        private var increseIndex = 0 //上传成功的index

        /**
         * Uses the shared mBean rather than a passed config, so it must be assigned first. The
         * returned task lets the caller cancel or wait on the upload.
         */
        fun asyncUpLoad(context: Activity,uploadFilePath:String,listener: OssResultCallback): OSSAsyncTask<PutObjectResult> {
            val str_FilePath = WUtils.getRealPathFromUri(uploadFilePath)

            return getOSSTask(context, mBean!!, str_FilePath, listener)
        }

        /**
         * Goes through the image task as well, so the video key gets the file's extension, or .jpg
         * when none can be found.
         */
        fun asyncVideoUpLoad(context: Activity,uploadFilePath:String,listener: OssResultCallback): OSSAsyncTask<PutObjectResult> {
            val str_FilePath = WUtils.getRealPathFromUri(uploadFilePath)

            return getOSSTask(context, mBean!!, str_FilePath, listener)
        }

        /**
         * Starts one upload per path and reports the whole batch through addImgs, with its toast
         * default left on.
         */
        fun asyncUpLoad(context: Activity,uploadFilePath:List<String>,listener: OssMultiResultCallback) {

            addImgs(context,uploadFilePath,listener)
        }

        /**
         * Voice uploads take credentials from the given OssBean instead of mBean, and their keys
         * go under a dated voice folder.
         */
        fun asyncVoiceUpLoad(context: Activity, ossConfig:OssBean, uploadFilePath:String,listener: OssResultCallback): OSSAsyncTask<PutObjectResult>{
            val str_FilePath = WUtils.getRealPathFromUri(uploadFilePath)

            return getVoiceOSSTask(context, ossConfig, str_FilePath, listener)
        }

        /**
         * 初始化OSS
         */
        fun initOSS(context: Activity, strKeyID: String, strKeySecret: String, strToken: String): OSSClient {

            // Key id, secret and security token all come from one config. Empty strings arrive
            // here when no config was given.
            val credential: OSSCredentialProvider = OSSStsTokenCredentialProvider(strKeyID, strKeySecret, strToken)

            val conf = ClientConfiguration()
            // 15 s connect and read timeouts, up to 5 parallel requests per client, and 2 retries
            // before onFailure fires.
            conf.connectionTimeout = 15 * 1000
            conf.socketTimeout = 15 * 1000
            conf.maxConcurrentRequest = 5
            conf.maxErrorRetry = 2
            OSSLog.enableLog()

            // A new client is built for every upload. Its endpoint always comes from mBean, even
            // when the voice credentials come from an OssBean.
            val oss: OSSClient = OSSClient(context, mBean?.data?.endpoint, credential, conf) //获取阿里云OSS对象

            return oss
        }

        /**
         * 创建图片上传任务
         */
        fun getOSSTask(context: Activity, ossConfig:OssConfigBean?, uploadFilePath:String, listener:OssResultCallback?): OSSAsyncTask<PutObjectResult> {
            MyUtils.log("需要上传OSS的图片" + uploadFilePath)
            // A null config falls back to empty credentials rather than failing here, and the
            // request is still sent with them.
            val str_AccessKeyId: String = if (ossConfig != null) ossConfig.data.accessKeyId else ""
            val str_AccessKeySecret: String = if (ossConfig != null) ossConfig.data.accessKeySecret else ""
            val str_token: String = if (ossConfig != null) ossConfig.data.securityToken else ""

            val oss: OSSClient = initOSS(context, str_AccessKeyId, str_AccessKeySecret, str_token) //获取阿里云OSS对象
            val formater = SimpleDateFormat("yyyyMMdd")
            val date: Date = Date() //获取当前时间
            val strTime: String = formater.format(date) //格式化时间
            // The name is the MD5 of the current millis, a 16-character random string and a UUID,
            // so concurrent uploads get distinct keys in practice.
            val md5Time: String = MD5Utils.md5Password(System.currentTimeMillis().toString()+ WUtils.getRandomStr(16)+ WUtils.getUUID()) //获取md5图片名称

            val listpathValue = uploadFilePath.split(".")
            var str_endValue = ""
            // The text after the last dot is the extension only if a dot exists and that text has
            // no slash. For example, "/a/b.png" gives ".png", while "/dir.v2/file" ends in
            // "v2/file" and falls back to ".jpg".
            if (listpathValue.size > 1 && !listpathValue[listpathValue.size-1].contains("/")) {
                str_endValue = "."+listpathValue[listpathValue.size-1]
            } else {
                str_endValue = ".jpg"
            }
            // Image keys sit at the bucket root with no date folder, as in "<md5>.png".
            val strObjectKey: String = "${md5Time}${str_endValue}" //格式化后的图片名称
            val put = PutObjectRequest("media-bucket", strObjectKey, uploadFilePath) // put的前一个参数是OSS申请的bucket名称
            // This public URL is built before the upload, so the listener receives it on failure
            // too.
            val str_img = "${ossUrl}${strObjectKey}" //格式化后的图片Path
            MyUtils.log("上传OSS图片---strMd5=$md5Time,imgHead=${ossUrl},strObjectKey=$strObjectKey,str_endValue=${str_endValue}")
            //开始上传
            return oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                    // The lock gives distinct indices to success callbacks that arrive together on
                    // the SDK's worker threads.
                    val index = synchronized(OSSUtils) { increseIndex++ }
                    // SDK callbacks run off the main thread, so the listener is posted to the
                    // Activity's UI thread.
                    context.runOnUiThread(){
                        listener?.OnOssResultListener(true, OssImgResultBean(index,str_img,uploadFilePath))
                    }
                }

                override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                    // Client exceptions, such as network or local file errors, are only printed.
                    // Service exceptions carry server details that are logged below.
                    clientException?.printStackTrace()
                    if (serviceException!=null) {//服务异常
                        MyUtils.log("阿里云OSS服务异常ErrorCode" + serviceException.errorCode) //错误代码
                        MyUtils.log("阿里云OSS服务异常RequestId" + serviceException.requestId)  //错误请求ID
                        MyUtils.log("阿里云OSS服务异常HostId" + serviceException.hostId)
                        MyUtils.log("阿里云OSS服务异常RawMessage" + serviceException.rawMessage)
                    }
                    context.runOnUiThread(){
                        // Every failure reports index 0 and shows the network toast, whatever the
                        // cause was.
                        listener?.OnOssResultListener(false, OssImgResultBean(0,str_img,uploadFilePath))
                        MyUtils.showToast("网络连接异常")
                    }

                }
            })
        }

        /**
         * Follows getOSSTask but reads flat fields from OssBean and nests keys as
         * "voice/yyyyMMdd/<md5><ext>".
         */
        fun getVoiceOSSTask(context: Activity, ossConfig: OssBean?, uploadFilePath:String, listener:OssResultCallback?): OSSAsyncTask<PutObjectResult> {
            val str_AccessKeyId: String = if (ossConfig != null) ossConfig.accessKeyId else ""
            val str_AccessKeySecret: String = if (ossConfig != null) ossConfig.accessKeySecret else ""
            val str_token: String = if (ossConfig != null) ossConfig.securityToken else ""

            val oss: OSSClient = initOSS(context, str_AccessKeyId, str_AccessKeySecret, str_token) //获取阿里云OSS对象
            val formater = SimpleDateFormat("yyyyMMdd")
            val strTime: String = formater.format(Date()) //格式化时间
            val md5Name = MD5Utils.md5Password(System.currentTimeMillis().toString()+ WUtils.getRandomStr(16)+ WUtils.getUUID())

            val listpathValue = uploadFilePath.split(".")
            var str_endValue = ""
            // The last dot-separated part becomes the extension, so "/x/rec.m4a" gives ".m4a".
            if (listpathValue.isNotEmpty()) {
                str_endValue = "."+listpathValue[listpathValue.size-1]
            } else {
                str_endValue = ".mp3"
            }
            val strObjectKey = "voice/${strTime}/${md5Name}${str_endValue}"
            MyUtils.log("上传的语音文件listpathValue=${listpathValue},str_endValue=${str_endValue},strObjectKey=$strObjectKey")
            val put = PutObjectRequest("media-bucket", strObjectKey, uploadFilePath)
            val str_img = "${ossUrl}${strObjectKey}"
            return oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                    context.runOnUiThread(){
                        listener?.OnOssResultListener(true, OssImgResultBean(increseIndex,str_img,uploadFilePath))
                    }
                    increseIndex++
                }

                override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                    clientException?.printStackTrace()
                    if (serviceException!=null) {//服务异常
                        MyUtils.log("阿里云OSS服务异常ErrorCode" + serviceException.errorCode) //错误代码
                        MyUtils.log("阿里云OSS服务异常RequestId" + serviceException.requestId)  //错误请求ID
                        MyUtils.log("阿里云OSS服务异常HostId" + serviceException.hostId)
                        MyUtils.log("阿里云OSS服务异常RawMessage" + serviceException.rawMessage)
                    }
                    context.runOnUiThread(){
                        listener?.OnOssResultListener(false, OssImgResultBean(0,str_img,uploadFilePath))
                        MyUtils.showToast("网络连接异常")
                    }

                }
            })
        }

        /**
         * 获取请求配置
         */
        fun getOSSRequest(context: Activity, uploadFilePath:String): PutObjectRequest {
            // Builds a request without starting it. Its key is "yyyyMMdd/<md5><ext>", in a dated
            // folder, unlike getOSSTask's root-level keys.
            val formater = SimpleDateFormat("yyyyMMdd")
            val date: Date = Date() //获取当前时间
            val strTime: String = formater.format(date) //格式化时间
            val md5Time: String = MD5Utils.md5Password(System.currentTimeMillis().toString()+ WUtils.getRandomStr(16)+ WUtils.getUUID()) //获取md5图片名称
            val listpathValue = uploadFilePath.split(".")
            var str_endValue = ""
            // The last dot-separated part becomes the extension, so "/p/img.webp" gives ".webp".
            if (listpathValue.size > 0) {
                str_endValue = "."+listpathValue[listpathValue.size-1]
            } else {
                str_endValue = ".jpg"
            }
            val strObjectKey: String = "${strTime}/${md5Time}${str_endValue}" //格式化后的图片名称

            return PutObjectRequest("media-bucket", strObjectKey, uploadFilePath) // put的前一个参数是OSS申请的bucket名称
        }

        /**
         * 讲一组本地图片上传到阿里图片OSS服务器
         * @param context
         * @param imgs：上传的本地图片路径组
         * @param listener：回调
         */
        fun addImgs(context: Activity, imgs: List<String>, listener: OssMultiResultCallback, showToast: Boolean = true) {
            MyUtils.log("需要上传的图片" + imgs)
            // Results are appended as callbacks finish, so their order can differ from imgs. Each
            // bean's index comes from the shared counter, not from the item's position in the
            // list.
            var imgsList = ArrayList<OssImgResultBean>()
            var counts = 0
            imgs.forEach(){
                //将图片保存到OSS
                val str_FilePath = WUtils.getRealPathFromUri(it)
                asyncUpLoad(context, str_FilePath, object : OssResultCallback {
                    override fun OnOssResultListener(success: Boolean, path: OssImgResultBean) {
                        if (success) {
                            // Only successes are counted, so the batch completes only when every
                            // image has succeeded. With three paths, the third success triggers a
                            // single true callback carrying three beans.
                            counts++
                            imgsList.add(path)
                            if (counts == imgs.size) {
                                if (imgsList.isEmpty()) {
                                    context.runOnUiThread(){
                                        listener?.OnOssResultListener(false, imgsList)
                                    }
                                } else {
                                    context.runOnUiThread(){
                                        listener?.OnOssResultListener(true, imgsList)
                                    }
                                }
                            }
                        } else {
                            // The toast appears only when requested and only while the Activity is
                            // not finishing.
                            if (showToast) {
                                if (!context.isFinishing){
                                    context.runOnUiThread() {
                                        MyUtils.showToast("上传图片失败,请稍后重试")
                                    }
                                }
                            }
                            // Each failed image reports false right away with the beans collected
                            // so far, so the listener may be called once per failure. This already
                            // runs inside getOSSTask's UI-thread callback, so it reaches the
                            // listener on the main thread.
                            listener?.OnOssResultListener(false, imgsList)
                        }
                    }

                })
            }
        }
    }
}
