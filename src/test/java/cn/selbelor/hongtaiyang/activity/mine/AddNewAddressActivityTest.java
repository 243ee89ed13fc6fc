/*
 * Drives the address screens end to end under Robolectric. It goes in from the Mine tab through
 * the profile to the address list, then into the form, the contact picker, the map with its place
 * search, and the area picker. A small content provider, registered under the contacts authority,
 * feeds the contact picker from an in-memory table. The two helpers find a list row by the name
 * that opens its first line, and read whether that row's default tag is visible. The second test
 * walks the form's checks in the order the form makes them, each filled field uncovering the next
 * message.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.domain.AddressBean;

/** Addresses: list, add (contacts, map and its search), edit, delete, default; the checks of the form. */
public class AddNewAddressActivityTest extends MineTestBase {

    /** The phone's contacts: the phone numbers table the contacts provider answers from. */
    public static class Contacts extends ContentProvider {
        /**
         * In-memory database opened in onCreate; every query is answered from it.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // Passing null to SQLiteDatabase.create gives a database held in memory, so each
            // provider instance starts with these three rows and nothing carries over between
            // tests.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table phones (contact_id integer, display_name text, data1 text)");
            // Three contacts, one of them with a landline number; the picker lists only two, so
            // this row is what the count of two depends on. The form drops the spaces in a mobile
            // number, as the later 13900001111 check shows.
            db.execSQL("insert into phones values (1, '张三', '138 0013 8000'), (2, '李四', '010-12345678'), (3, '王五', '139 0000 1111')");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored, and the projection, selection and sort order pass straight
            // through, so whatever columns and filter the picker asks for are answered from this
            // one table.
            return db.query("phones", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The picker only reads, so the write methods return null or zero and change nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Scans every adapter position and matches the name followed by a full-width space, so a name
     * A does not match a row for A plus another character. When no row matches, it throws an
     * AssertionError naming the missing person.
     */
    private static View row(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if (text(rowAt(rows, i), R.id.tv_nickname_mobile).startsWith(name + "　")) return rowAt(rows, i);
        }
        throw new AssertionError("no address of " + name);
    }

    /**
     * True only when that row's default tag is VISIBLE; an invisible tag and a gone tag both count
     * as not default.
     */
    private static boolean isDefault(RecyclerView rows, String name) {
        return row(rows, name).findViewById(R.id.tv_is_default).getVisibility() == View.VISIBLE;
    }

    @Test
    public void addEditDeleteAndTheDefaultFromMine() {
        newCustomer("13709100111");
        // Registering the provider under ContactsContract.AUTHORITY makes the contact picker's
        // queries land in the table above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Contacts and location permissions are granted up front, so the picker and the map open
        // without a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = mine();
        click(main, R.id.ll_edit_avater);
        Activity info = next();
        click(info, R.id.ll_service_address);
        MyAddressListActivity list = next();
        RecyclerView rows = list.findViewById(R.id.rl_list);

        // add: name and phone from a contact, a place found on the map
        click(list, R.id.tv_operation);
        AddNewAddressActivity add = next();
        click(add, R.id.iv_contact_select);
        Activity contacts = next();
        ListView people = contacts.findViewById(R.id.lv_list);
        assertEquals(2, people.getAdapter().getCount()); // 李四 has no mobile number
        // Typing a keyword narrows the list to one contact. The click on position 0 then picks it,
        // and returnResult hands the picker's result back to the form.
        type(contacts, R.id.et_keyword, "王");
        assertEquals(1, people.getAdapter().getCount());
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
        returnResult(add, contacts);
        assertEquals("王五", text(add, R.id.tv_name));
        assertEquals("13900001111", text(add, R.id.tv_mobile));
        // This relationship choice is what the edit screen later shows as the relationship text.
        click(add, R.id.tv_revolution_family);
        click(add, R.id.tv_get_location);
        Activity map = next();
        click(map, R.id.ed_search);
        Activity search = next();
        type(search, R.id.ed_search, "莲花山");
        RecyclerView tips = search.findViewById(R.id.rv);
        // The search tips arrive asynchronously, so the test polls until the adapter exists and
        // has at least one row before reading the first title.
        waitFor("the tips", () -> tips.getAdapter() != null && tips.getAdapter().getItemCount() > 0);
        assertEquals("莲花山公园", text(rowAt(tips, 0), R.id.tv_title));
        rowAt(tips, 0).performClick();
        // Choosing a tip moves the map; the wait ends once the short place label equals the tip's
        // title.
        waitFor("the place", () -> text(map, R.id.tv_simple_location).equals("莲花山公园"));
        type(map, R.id.et_address_description, "东门");
        click(map, R.id.tv_confirm);
        returnResult(add, map);
        click(add, R.id.ll_select_area);
        // The area picker is built after the click, so its finish button is looked up only once it
        // exists. Finishing without moving the wheels takes the area they show at that moment.
        waitFor("the area picker", () -> add.findViewById(R.id.tv_finish) != null);
        click(add, R.id.tv_finish);
        assertEquals("广东省深圳市罗湖区", text(add, R.id.tv_area));
        click(add, R.id.tv_save);
        waitForToast("保存成功");
        // The wait needs both a single row and the right name, so an empty or stale list cannot
        // pass it.
        waitFor("the address", () -> rows.getAdapter().getItemCount() == 1 && text(rowAt(rows, 0), R.id.tv_nickname_mobile).startsWith("王五"));
        // The first line holds the name, full-width padding and the mobile with its middle four
        // digits masked: 13900001111 becomes 139****1111.
        assertEquals("王五　　　139****1111", text(rowAt(rows, 0), R.id.tv_nickname_mobile));
        assertEquals(text(add, R.id.tv_address_desc), text(rowAt(rows, 0), R.id.tv_address));
        // The only address saved so far carries the default tag.
        assertEquals(true, isDefault(rows, "王五"));

        // edit
        row(rows, "王五").findViewById(R.id.iv_address_edit).performClick();
        // The edit form receives the saved address as its "data" extra, which the areaId check
        // below reads.
        AddNewAddressActivity edit = next();
        assertEquals("家人", text(edit, R.id.et_fill_relationship));
        assertEquals("440303", ((AddressBean) edit.getIntent().getSerializableExtra("data")).areaId);   // the area was saved
        type(edit, R.id.tv_name, "王五一");
        click(edit, R.id.tv_save);
        // Waits for the renamed row; the count check that follows makes sure the edit replaced the
        // row rather than adding one.
        waitFor("the edited address", () -> text(rowAt(rows, 0), R.id.tv_nickname_mobile).startsWith("王五一　"));
        assertEquals(1, rows.getAdapter().getItemCount());
        row(rows, "王五一").findViewById(R.id.iv_address_edit).performClick();
        assertEquals("440303", ((AddressBean) next().getIntent().getSerializableExtra("data")).areaId);   // and kept by the edit

        // a second one saved as default takes the default over
        addAddress(list, "李雷", "13709100112", null);
        assertEquals(true, isDefault(rows, "李雷"));
        assertEquals(false, isDefault(rows, "王五一"));

        // deleting the default one makes the other the default
        row(rows, "李雷").findViewById(R.id.iv_address_delete).performClick();
        // The delete asks for confirmation in a dialog, whose text is read from the dialog's decor
        // view.
        assertEquals("确定删除该服务地址？", text(dialogWith(R.id.tv_notice_text).getWindow().getDecorView(), R.id.tv_notice_text));
        dialogWith(R.id.tv_sure).findViewById(R.id.tv_sure).performClick();
        waitForToast("删除成功");
        waitFor("the row gone", () -> rows.getAdapter().getItemCount() == 1);
        // Reopening the list from the profile loads it afresh, so the default tag checked below
        // comes from a new load, not from the row left on the first list.
        click(info, R.id.ll_service_address);
        MyAddressListActivity again = next();
        RecyclerView rows2 = again.findViewById(R.id.rl_list);
        // The wait also needs the row's default view to exist, since isDefault reads it and would
        // fail on a row not yet bound.
        waitFor("the list", () -> rows2.getAdapter().getItemCount() == 1 && rowAt(rows2, 0).findViewById(R.id.tv_is_default) != null
                && text(rowAt(rows2, 0), R.id.tv_nickname_mobile).startsWith("王五一"));
        assertEquals(true, isDefault(rows2, "王五一"));
    }

    @Test
    public void emptyFieldsShowTheFormsMessages() {
        // Started directly, so the form is empty and no contacts provider is registered.
        AddNewAddressActivity add = start(AddNewAddressActivity.class);
        // Each save reports only the first missing field: name, then mobile, then relationship,
        // then the place from the map.
        click(add, R.id.tv_save);
        waitForToast("请输入被服务人姓名");
        type(add, R.id.tv_name, "张三");
        click(add, R.id.tv_save);
        waitForToast("请输入手机号");
        type(add, R.id.tv_mobile, "13709100119");
        click(add, R.id.tv_save);
        waitForToast("请输入关系");
        click(add, R.id.tv_revolution_friend);
        click(add, R.id.tv_save);
        waitForToast("请在地图上选择详细地址");

        // Location permissions are granted only here, since the map screen needs them and the
        // checks above do not.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        click(add, R.id.tv_get_location);
        Activity map = next();
        // A description of only a space is refused as if it were empty.
        type(map, R.id.et_address_description, " ");
        click(map, R.id.tv_confirm);
        waitForToast("请输入详细地址");
    }
}
