/*
 * Runs a driving screen with nine app-launch slots and eighteen contact speed-dial slots. Each
 * slot's content is stored by its 0-based index through DBSqlHelper and is mirrored in an ItemInfo
 * tag on the slot's button. Tapping a slot normally launches the app or calls the number. In edit
 * mode, a tap picks new content through AppsListActivity or ContactsActivity, and the choice comes
 * back via onActivityResult into the slot last tapped. A long press followed by a tap on another
 * slot swaps the two. The class also registers power and wake-lock receivers, shows a status
 * notification, and finishes when a BT_FINISH_RECIVER broadcast arrives.
 */
package com.elnoro.autoanswer.drivemode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elnoro.autoanswer.R;
import com.elnoro.autoanswer.billing.UpgradeActivity;
import com.elnoro.autoanswer.db.DBSqlHelper;
import com.elnoro.autoanswer.service.PowerConnectionReceiver;
import com.elnoro.autoanswer.stackwidget.StackWidgetProvider;
import com.elnoro.autoanswer.utils.util_ApplicationsManager;
import com.elnoro.autoanswer.utils.util_Contact;
import com.elnoro.autoanswer.utils.util_notifications;
import com.elnoro.autoanswer.utils.util_screen;
import com.elnoro.autoanswer.utils.util_sdk;
import com.elnoro.autoanswer.utils.util_sharedprf;
import com.elnoro.autoanswer.utils.util_string;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DriveModeActivity extends Activity {

    /**
     * Contact names longer than this are shortened by util_string.SetTextEllipsize before they are
     * shown in a contact slot.
     */
    private static final int c_CONTACT_NAME_LENGTH = 16;
    /**
     * Number of app slots. Their buttons are found by the resource names id_Item1 to id_Item9, so
     * this count must match the ids in the layout.
     */
    private static final int c_NUM_OF_ITEMS = 9;
    /**
     * Number of contact slots, found as id_Contact1 to id_Contact18. The contact group's width in
     * onCreate is also this many slot widths.
     */
    private static final int c_NUM_OF_CONTACTS_ITEMS = 18;
    /**
     * Without pro status, only contact slots with index 0 to 8 can be used. Indices 9 to 17 show a
     * lock and open UpgradeActivity instead.
     */
    private static final int c_NUM_OF_CONTACTS_FREE_ITEMS = 9;
    /**
     * Sentinel text for an empty slot, stored in item_id, item_name or item_image. It is compared
     * with equals, so it is the four-letter string and not a Java null.
     */
    private static final String c_NO_ITEM = "null";
    /**
     * Package passed to getIdentifier when looking up slot ids by name. A name that is not found
     * there resolves to 0, and findViewById then finds no button.
     */
    private static final String c_PACKAGE_NAME = "com.elnoro.autoanswer";
    /**
     * Action watched by m_BTbroadcastReceiver. Any broadcast with this action finishes the
     * activity.
     */
    public static final String c_BT_FINISH_RECIVER = "BT_FINISH_RECIVER";
    /**
     * Request codes that onActivityResult uses to tell the app picker, contact picker and upgrade
     * results apart.
     */
    private static final int c_APP_REQUEST = 1;
    private static final int c_CONTACT_REQUEST = 2;
    private static final int c_UPGRADE_REQUEST = 3;

    /**
     * Created in initWakeLock. onDestroy stops its wake lock and unregisters it only when it is
     * non-null.
     */
    private PowerConnectionReceiver m_PowerConnectionReceiver = null;
    private ToggleButton m_btnAppsSelect;
    private ToggleButton m_btnContactsSelect;
    /**
     * Follows the edit checkbox in both directions and decides whether slot clicks edit or launch.
     * m_isEdit differs: once set true it stays true for this instance.
     */
    private boolean m_bEditMode = false;
    /**
     * Value read from preferences. The stored flag is cleared right away, so only the first
     * creation ever sees true here.
     */
    private Boolean m_bFirstRun = true;
    private Boolean m_bAppsFirstEdit = true;
    /**
     * Side length of every slot in pixels, computed once by SetItemWidth. It is used for both
     * width and height, and also as the size of rounded contact photos.
     */
    private int m_btn_width = 0;
    /**
     * View id of the slot last tapped in edit mode. onActivityResult writes the picked app or
     * contact into this button.
     */
    private int m_iCurrentItemId = -1;
    /**
     * View id of the slot marked by a long press as the first half of a swap, or -1 when none is
     * marked. Switching tabs resets it so a swap cannot span apps and contacts.
     */
    private int m_iSwapItemId = -1;
    /**
     * Static, so it is shared by every instance. Each onCreate replaces it and each onDestroy
     * closes it.
     */
    private static DBSqlHelper m_DBAdapter;
    /**
     * When true, SendPowerState reports power as connected even on battery. The notification text
     * in m_myPowerConnectionReceiver also depends on it.
     */
    public static Boolean pb_ForceScreenOn = false;
    /**
     * Set true in onCreate and false at the end of onDestroy.
     */
    public static Boolean pb_DriveModeEn = false;
    private Boolean m_isEdit = false;
    /**
     * Pro status from preferences. It is read again after every upgrade request returns.
     */
    private Boolean m_isPro = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_isEdit = false;
        pb_DriveModeEn = true;
        setContentView(R.layout.activity_drive_mode);
        // The database is opened and its tables are initialised before SetItems and
        // SetContactsItems read from it later in this method.
        m_DBAdapter = new DBSqlHelper(this);
        m_DBAdapter.initTables();
        // Sets the context that util_ApplicationsManager uses before any getAppInfo or
        // getRecentTasks call made by this activity.
        util_ApplicationsManager.SetContext(this);

        m_isPro = util_sharedprf.GetBooleanSharedPreferences(this, getResources().getString(R.string.PRF_IS_PRO), false);

        // check if drive mode already run in the past
        m_bFirstRun = util_sharedprf.GetBooleanSharedPreferences(this, getResources().getString(R.string.PRF_DRIVE_MODE_FIRST_RUN), true);
        // The stored flag is cleared at once, but the local copy stays true for this session, so
        // DefaultContactDialog near the end of onCreate still offers the defaults.
        if (m_bFirstRun) {
            util_sharedprf.SetBooleanSharedPreferences(this, getResources().getString(R.string.PRF_DRIVE_MODE_FIRST_RUN), false);
        }

        // Decides whether the first tap on the apps tab offers to fill the slots from recent apps.
        // DefaultAppsDialog clears it.
        m_bAppsFirstEdit = util_sharedprf.GetBooleanSharedPreferences(this, getResources().getString(R.string.PRF_DRIVE_MODE_APPS_FIRST_EDIT), true);
        /* define force screen on check box */
        CheckBox tgl_force_screen_on = (CheckBox) this.findViewById(R.id.id_chx_force_screen_on);
        tgl_force_screen_on.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The checkbox state is copied into the static flag. SendPowerState then
                // rebroadcasts the power state so the power receiver re-evaluates the screen lock
                // at once.
                if (tgl_force_screen_on.isChecked()) {
                    pb_ForceScreenOn = true;
                } else {
                    pb_ForceScreenOn = false;
                }
                SendPowerState();
            }
        });


        final CheckBox tgl_edit_mode = (CheckBox) this.findViewById(R.id.id_btn_edit);
        final LinearLayout ly_apps = (LinearLayout) this.findViewById(R.id.id_layout_apps);
        final LinearLayout ly_contacts = (LinearLayout) this.findViewById(R.id.id_layout_contacts);
        final ImageView btn_apps_fav = (ImageView) this.findViewById(R.id.id_btn_apps_fav);
        final ImageView btn_upgrade = (ImageView) this.findViewById(R.id.id_btn_drivemode_upgrade);
        final ImageView btn_fav = (ImageView) this.findViewById(R.id.id_btn_fav);
        final ImageView btn_contact = (ImageView) this.findViewById(R.id.id_btn_contact);
        final ImageView btn_dial = (ImageView) this.findViewById(R.id.id_btn_dial);

        tgl_edit_mode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Entering edit mode gives every slot its edit background, shows the fill buttons
                // (and the upgrade button for non-pro users), and hides the dial and
                // contact-picker buttons.
                if (tgl_edit_mode.isChecked()) {
                    m_isEdit = true;
                    m_bEditMode = true;
                    SetAppsItemsVisible();
                    SetContactsItemsVisible();
                    if (!m_isPro) {
                        btn_upgrade.setVisibility(View.VISIBLE);
                    }
                    btn_fav.setVisibility(View.VISIBLE);
                    btn_apps_fav.setVisibility(View.VISIBLE);
                    btn_contact.setVisibility(View.GONE);
                    btn_dial.setVisibility(View.GONE);
                } else {
                    // Leaving edit mode drops the cached app list held by AppsListActivity, so the
                    // next pick reloads it. SetItems and SetContactsItems then rebuild every tag
                    // and normal background from the database.
                    m_bEditMode = false;
                    if (AppsListActivity.appsList != null) {
                        AppsListActivity.appsList.clear();
                        AppsListActivity.appsList = null;
                    }
                    btn_upgrade.setVisibility(View.GONE);
                    btn_fav.setVisibility(View.GONE);
                    btn_apps_fav.setVisibility(View.GONE);
                    btn_contact.setVisibility(View.VISIBLE);
                    btn_dial.setVisibility(View.VISIBLE);
                    SetItems();
                    SetContactsItems();
                }
            }
        });

        m_btnAppsSelect = (ToggleButton) this.findViewById(R.id.id_AppsSelect);

        // Half-transparent text marks the inactive tab. The active tab uses the opaque colour set
        // in the click handlers.
        m_btnAppsSelect.setTextColor(0x80FFFFFF);
        m_btnAppsSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The two tabs act like radio buttons. Tapping the tab that is already checked
                // unchecks it, so the else branch checks it again and one tab always stays
                // selected.
                if (m_btnAppsSelect.isChecked() == true) {
                    // Only the first time the apps tab is opened does it offer to fill the slots
                    // from recent apps.
                    if (m_bAppsFirstEdit) {
                        DefaultAppsDialog(true);
                    }
                    m_btnContactsSelect.setChecked(false);
                    m_btnContactsSelect.setTextColor(0x80FFFFFF);
                    m_btnAppsSelect.setTextColor(0xFFF3CA95);
                    ly_apps.setVisibility(View.VISIBLE);
                    ly_contacts.setVisibility(View.GONE);
                } else {
                    m_btnAppsSelect.setChecked(true);
                }
                // Any pending swap or picker target is forgotten when the tab changes.
                m_iSwapItemId = -1;
                m_iCurrentItemId = -1;
            }
        });


        /* define ContactsSelect button */
        m_btnContactsSelect = (ToggleButton) this.findViewById(R.id.id_ContactsSelect);
        // The contacts tab starts with the active colour.
        m_btnContactsSelect.setTextColor(0xFFF3CA95);
        m_btnContactsSelect.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {


                // Mirrors the apps tab handler: it shows the contact grid, hides the app grid, and
                // re-checks itself if it was tapped while already checked.
                if (m_btnContactsSelect.isChecked() == true) {

                    m_btnAppsSelect.setChecked(false);
                    m_btnAppsSelect.setTextColor(0x80FFFFFF);
                    m_btnContactsSelect.setTextColor(0xFFF3CA95);
                    ly_apps.setVisibility(View.GONE);
                    ly_contacts.setVisibility(View.VISIBLE);
                } else {
                    m_btnContactsSelect.setChecked(true);
                }
                m_iSwapItemId = -1;
                m_iCurrentItemId = -1;
            }
        });


        /* define item size */
        m_btn_width = SetItemWidth();

        // The contact group is sized as 18 slot widths across and three slots plus 20dp high. For
        // example, with a slot of 300 px it is 5400 px wide and 900 px plus 20dp tall.
        LinearLayout group = (LinearLayout) findViewById(R.id.id_contact_items_group);
        group.setLayoutParams(new FrameLayout.LayoutParams(m_btn_width * c_NUM_OF_CONTACTS_ITEMS, m_btn_width * 3 + util_screen.dpToPx(20)));

        /* init apps buttons */
        for (int i = 0; i < c_NUM_OF_ITEMS; i++) {
            // The id is built from a 1-based name, so for example i = 0 looks up id_Item1.
            String buttonID = "id_Item" + Integer.toString(i + 1);
            int resID = getResources().getIdentifier(buttonID, "id", c_PACKAGE_NAME);
            ImageButton btn = (ImageButton) this.findViewById(resID);

            // The cast assumes each slot's parent is a LinearLayout. Width and height are both set
            // to m_btn_width so the slots are square.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
            params.width = m_btn_width; // button width
            params.height = params.width; // button height
            btn.setLayoutParams(params);

            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // edit item
                    if (m_bEditMode) {
                        // Recorded so that onActivityResult knows which button receives the picked
                        // app.
                        m_iCurrentItemId = v.getId();

                        //get the tag (appName, appID, Index)
                        ItemInfo currentItem = (ItemInfo) v.getTag();

                        // A swap is pending. Tapping the same slot again only cancels it by
                        // restoring the edit background. Tapping a different slot exchanges the
                        // two.
                        if (m_iSwapItemId >= 0) {
                            if (m_iSwapItemId == m_iCurrentItemId) {
                                View swapView = findViewById(m_iSwapItemId);
                                util_sdk.setBackground(swapView, getResources().getDrawable(R.drawable.app_edit_item_selector));
                            } else {
                                View swapView = findViewById(m_iSwapItemId);
                                ItemInfo SwapItem = (ItemInfo) swapView.getTag();
                                util_sdk.setBackground(swapView, getResources().getDrawable(R.drawable.app_edit_item_selector));

                                // Each slot's database index is written with the other slot's app.
                                // Both app ids are then read back by index and bound again, so the
                                // buttons show exactly what the database now holds.
                                m_DBAdapter.ConnectAppToItem(SwapItem.idx, currentItem.item_id, currentItem.item_name);
                                m_DBAdapter.ConnectAppToItem(currentItem.idx, SwapItem.item_id, SwapItem.item_name);

                                String sAppid = m_DBAdapter.GetAppItem(Integer.toString(currentItem.idx));
                                String sSwapAppid = m_DBAdapter.GetAppItem(Integer.toString(SwapItem.idx));

                                ConnectAppItemToBtn(m_iSwapItemId, sSwapAppid);
                                ConnectAppItemToBtn(m_iCurrentItemId, sAppid);
                            }
                            // The pending swap is consumed whether it was cancelled or carried
                            // out.
                            m_iSwapItemId = -1;

                        } else {
                            /* performe item edit by app select */
                            m_iCurrentItemId = v.getId();
                            /* start app activity */
                            Intent i = new Intent(DriveModeActivity.this, AppsListActivity.class);
                            // The picked package comes back in onActivityResult under
                            // c_APP_REQUEST.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(i, c_APP_REQUEST);
                        }
                    }
                    // start application
                    else {
                        // Outside edit mode, the slot's stored package name is launched. Any
                        // exception from the lookup or the start shows the CLICK_APP_ERROR toast
                        // instead.
                        ItemInfo cInfo = (ItemInfo) v.getTag();
                        String sId = cInfo.item_id;
                        if (sId.equals(c_NO_ITEM) == false) {
                            try {
                                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(sId);
                                startActivity(LaunchIntent);
                            } catch (Exception e) {
                                Toast.makeText(DriveModeActivity.this, GetConstantString(R.string.CLICK_APP_ERROR),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // An empty slot only shows a hint toast.
                            Toast.makeText(DriveModeActivity.this, GetConstantString(R.string.CLICK_APP_ITEM), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
            });
            // In edit mode, a long press cancels a pending swap if there is one. Otherwise it
            // marks this slot as the swap source, unless the slot is empty.
            btn.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (m_bEditMode) {
                        if (m_iSwapItemId > 0) { //reset last swap item
                            View swapView = findViewById(m_iSwapItemId);
                            util_sdk.setBackground(swapView, getResources().getDrawable(R.drawable.app_edit_item_selector));
                            m_iSwapItemId = -1;
                        } else {
                            ItemInfo info = (ItemInfo) v.getTag();
                            if (info.item_id.equals(c_NO_ITEM)) {
                                m_iSwapItemId = -1;
                            } else {
                                m_iSwapItemId = v.getId();
                                util_sdk.setBackground(v, getResources().getDrawable(R.drawable.ic_app_swap_box));
                                Toast.makeText(DriveModeActivity.this, GetConstantString(R.string.CLICK_ITEM_SWAP), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire for it.
                    return true;
                }
            });
        }

        /* init contact buttons */
        for (int i = 0; i < c_NUM_OF_CONTACTS_ITEMS; i++) {
            // Contact slots are found the same way, for example i = 17 looks up id_Contact18.
            String buttonID = "id_Contact" + Integer.toString(i + 1);
            int resID = getResources().getIdentifier(buttonID, "id", c_PACKAGE_NAME);
            View btn = this.findViewById(resID);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
            params.width = m_btn_width; // button width
            params.height = params.width;// button height
            btn.setLayoutParams(params);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // edit item
                    if (m_bEditMode) {
                        m_iCurrentItemId = v.getId();

                        //get the tag
                        ItemInfo currentItem = (ItemInfo) v.getTag();
                        // In edit mode, a locked slot (index 9 or more without pro) goes to
                        // UpgradeActivity. onActivityResult then handles it under
                        // c_UPGRADE_REQUEST whatever the result code.
                        if (!m_isPro && (currentItem.idx >= c_NUM_OF_CONTACTS_FREE_ITEMS)) {
                            Intent i = new Intent(DriveModeActivity.this, UpgradeActivity.class);
                            i.putExtra("isItemRequest", true);
                            startActivityForResult(i, c_UPGRADE_REQUEST);
                        } else if (m_iSwapItemId >= 0) {
                            if (m_iCurrentItemId == m_iSwapItemId) {
                                View swapView = findViewById(m_iSwapItemId);
                                util_sdk.setBackground(swapView, getResources().getDrawable(R.drawable.contact_item_edit_selector));
                            } else {
                                View swapView = findViewById(m_iSwapItemId);
                                ItemInfo SwapItem = (ItemInfo) swapView.getTag();
                                util_sdk.setBackground(swapView, getResources().getDrawable(R.drawable.contact_item_edit_selector));
                                String sName = SwapItem.item_name;
                                String sNumber = SwapItem.item_id;
                                String sImage = SwapItem.item_image;
                                int Idx = SwapItem.idx;

                                // The saved swap-slot values are copied into locals first because
                                // ConnectContactItemToBtn writes into the tag object each button
                                // already holds. The first two calls must run before the third,
                                // which overwrites currentItem's own fields with the saved values.
                                // Only currentItem.idx survives that overwrite for the last call.
                                m_DBAdapter.ConnectContactToItem(Idx, currentItem.item_id, currentItem.item_name, currentItem.item_image);
                                ConnectContactItemToBtn(m_iSwapItemId, currentItem.item_name, currentItem.item_id, currentItem.item_image);
                                ConnectContactItemToBtn(m_iCurrentItemId, sName, sNumber, sImage);
                                m_DBAdapter.ConnectContactToItem(currentItem.idx, sNumber, sName, sImage);
                            }
                            // The pending swap is consumed either way.
                            m_iSwapItemId = -1;
                        } else {
                            /* performe item edit by contact select */
                            m_iCurrentItemId = v.getId();
                            /* start contacts activity */
                            Intent i = new Intent(DriveModeActivity.this, ContactsActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // IsDial false asks ContactsActivity for a selection. The number, name
                            // and image extras are read back in onActivityResult under
                            // c_CONTACT_REQUEST.
                            i.putExtra("IsDial", false);
                            startActivityForResult(i, c_CONTACT_REQUEST);
                        }
                    }
                    // call contact
                    else {
                        // Outside edit mode, a locked slot or an empty slot only shows a hint. A
                        // filled slot places a call straight to the stored number through
                        // ACTION_CALL, which needs the phone-call permission.
                        ItemInfo cInfo = (ItemInfo) v.getTag();
                        String sId = cInfo.item_id;
                        if (!m_isPro && (cInfo.idx >= c_NUM_OF_CONTACTS_FREE_ITEMS)) {
                            Toast.makeText(DriveModeActivity.this, GetConstantString(R.string.CLICK_CONTACT_ITEM), Toast.LENGTH_SHORT)
                                    .show();
                        } else if (sId.equals(c_NO_ITEM) == false) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + cInfo.item_id));
                            DriveModeActivity.this.startActivity(callIntent);
                        } else {
                            Toast.makeText(DriveModeActivity.this, GetConstantString(R.string.CLICK_CONTACT_ITEM), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
            });

            btn.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    //get the tag
                    ItemInfo currentItem = (ItemInfo) v.getTag();
                    // A long press on a locked slot opens the upgrade screen even when edit mode
                    // is off.
                    if (!m_isPro && (currentItem.idx >= c_NUM_OF_CONTACTS_FREE_ITEMS)) // demo version
                    {
                        Intent i = new Intent(DriveModeActivity.this, UpgradeActivity.class);
                        i.putExtra("isItemRequest", true);
                        startActivityForResult(i, c_UPGRADE_REQUEST);
                    } else {
                        // edit item - swap contacts
                        if (m_bEditMode) {
                            // Same marking rules as the app slots: cancel a pending swap,
                            // otherwise mark this slot unless it is empty.
                            if (m_iSwapItemId > 0) { //reset last swap item
                                View swapView = findViewById(m_iSwapItemId);
                                util_sdk.setBackground(swapView, getResources().getDrawable(R.drawable.contact_item_edit_selector));
                                m_iSwapItemId = -1;
                            } else {
                                ItemInfo info = (ItemInfo) v.getTag();

                                if (info.item_id.equals(c_NO_ITEM)) {
                                    m_iSwapItemId = -1;
                                } else {
                                    m_iSwapItemId = v.getId();
                                    util_sdk.setBackground(v, getResources().getDrawable(R.drawable.ic_contact_swap_box));

                                    Toast.makeText(DriveModeActivity.this, GetConstantString(R.string.CLICK_ITEM_SWAP), Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        } else {
                            // Outside edit mode, a long press shows the stored number, or the
                            // empty sentinel, in a toast.
                            ItemInfo info = (ItemInfo) v.getTag();
                            Toast.makeText(DriveModeActivity.this, info.item_id, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Consumes the long press so no click follows.
                    return true;
                }
            });
        }

        btn_dial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // ACTION_DIAL with an empty number opens the dialer without placing a call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:"));
                DriveModeActivity.this.startActivity(callIntent);
            }
        });
        btn_contact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(DriveModeActivity.this, ContactsActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // IsDial true, and no result is requested, so nothing the user picks there is
                // written back into a slot here.
                i.putExtra("IsDial", true);
                DriveModeActivity.this.startActivity(i);
            }
        });
        btn_apps_fav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Offers the recent-apps fill again on demand.
                DefaultAppsDialog(true);
            }
        });
        btn_fav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Offers the call-log fill again on demand.
                DefaultContactDialog(true);
            }
        });
        btn_upgrade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(DriveModeActivity.this, UpgradeActivity.class);
                // isItemRequest false marks an upgrade started from the button rather than from a
                // locked slot. The result still goes through c_UPGRADE_REQUEST.
                i.putExtra("isItemRequest", false);
                startActivityForResult(i, c_UPGRADE_REQUEST);
            }
        });

        // Pro users who have the speed dialer enabled lose its notification while drive mode is
        // open. onDestroy shows it again.
        if (m_isPro) {
            btn_upgrade.setVisibility(View.GONE);
            Boolean bVal = util_sharedprf.GetBooleanSharedPreferences(this, this.GetConstantString(R.string.PRF_EN_SPEED_DIALER), false);
            if (bVal) {
                util_notifications.RemoveNotification(this, util_notifications.DIALER_ID_NOTIFICATION_ID);
            }
        }
        // Registers both power receivers and sends the first power state before the slots are
        // filled.
        initWakeLock();
        SetItems();
        SetContactsItems();
        // Unregistered in onDestroy.
        registerReceiver(m_BTbroadcastReceiver, new IntentFilter(c_BT_FINISH_RECIVER));

        // On first run, offers to fill the contact slots from the call log. On later runs, the
        // phone contacts are instead preloaded in the background, but only when the shared list is
        // still empty.
        DefaultContactDialog(m_bFirstRun);
        if ((ContactsActivity.m_List_items == null) && (!m_bFirstRun)) {
            new asyncGetContactsList().execute();
        }
    }

    /**
     * Loads phone contacts off the UI thread into the static list that ContactsActivity reads.
     * onDestroy clears and nulls that list.
     */
    private class asyncGetContactsList extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {


            // Runs on a worker thread and writes a static field, so the list stays null until this
            // finishes.
            ContactsActivity.m_List_items = util_Contact.ReadContactsFromPhone(DriveModeActivity.this);

            return "";
        }

        protected void onPostExecute(String sResult) {

        }
    }

    /**
     * Shows a cancelable progress dialog, writes recent apps into the database off the UI thread,
     * then rebinds the app slots.
     */
    class asyncGetDefaultAppsList extends AsyncTask<String, String, String> {
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(DriveModeActivity.this);
            pDialog.setMessage(GetConstantString(R.string.DRIVE_MODE_LOAD_APPS));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            // SetDefaultAppsItems only touches the database and util_ApplicationsManager, not any
            // view, so it can run on the worker thread.
            SetDefaultAppsItems();
            return "";
        }

        protected void onPostExecute(String sResult) {
            pDialog.dismiss();
            // Back on the UI thread. SetItems resets the normal backgrounds, so the edit
            // backgrounds are put back if edit mode was ever entered.
            SetItems();

            if (m_isEdit) {
                SetAppsItemsVisible();
            }
        }

    }

    /**
     * Same flow for contacts: fill the database from the call log in the background, then rebind
     * the contact slots.
     */
    class asyncGetDefaultContactsList extends AsyncTask<String, String, String> {

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(DriveModeActivity.this);
            pDialog.setMessage(GetConstantString(R.string.DRIVE_MODE_LOAD_CONTACTS));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            // Writes only to the database. Views are updated afterwards in onPostExecute.
            SetDefaultContactsItems();
            return "";
        }

        protected void onPostExecute(String sResult) {
            pDialog.dismiss();
            // SetContactsItems sets normal backgrounds, so the edit backgrounds are restored when
            // m_isEdit is set.
            SetContactsItems();
            if (m_isEdit) {
                SetContactsItemsVisible();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy releases everything onCreate registered, drops the static lists shared with
        // the picker activities, and clears the drive-mode notification.
        m_DBAdapter.close();
        if (m_isEdit) {
            // Home-screen widgets are refreshed only if edit mode was entered during this
            // instance.
            updateAllWidgets();
        }
        if (m_PowerConnectionReceiver != null) {
            // The wake lock is stopped before the receiver is unregistered, so the screen is not
            // held after drive mode closes.
            m_PowerConnectionReceiver.StopWakeLock();
            unregisterReceiver(m_PowerConnectionReceiver);
        }
        if (m_myPowerConnectionReceiver != null) {
            unregisterReceiver(m_myPowerConnectionReceiver);
        }
        if (AppsListActivity.appsList != null) {
            AppsListActivity.appsList.clear();
            AppsListActivity.appsList = null;
        }
        if (ContactsActivity.m_List_items != null) {
            ContactsActivity.m_List_items.clear();
            ContactsActivity.m_List_items = null;
        }
        if (m_BTbroadcastReceiver != null) {
            unregisterReceiver(m_BTbroadcastReceiver);
        }
        // Removes the status notification that m_myPowerConnectionReceiver posts.
        util_notifications.RemoveNotification(this, util_notifications.DRIVE_MODE_NOTIFICATION_ID);
        pb_DriveModeEn = false;
        // Pro users with the speed dialer enabled get its notification back, undoing the removal
        // done in onCreate.
        if (m_isPro) {
            Boolean bVal = util_sharedprf.GetBooleanSharedPreferences(this, this.GetConstantString(R.string.PRF_EN_SPEED_DIALER), false);
            if (bVal) {
                util_notifications.showGeneralNotification(this, GetConstantString(R.string.SPEED_DIALER_NOT), GetConstantString(R.string.SPEED_DIALER_RUN), R.drawable.ic_speed_dial, util_notifications.DIALER_ID_NOTIFICATION_ID);
            }
        }
    }

    /**
     * Initialised with the instance, so it is non-null when onCreate registers it.
     */
    private BroadcastReceiver m_BTbroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishing runs onDestroy, which unregisters this receiver.
            if (intent.getAction().equals(c_BT_FINISH_RECIVER)) {
                finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ItemInfo cInfo;
        String number, name, image,result;

        // check if application request succeeded
        if (resultCode == Activity.RESULT_OK) {
            // select application
            if (requestCode == c_APP_REQUEST) {
                // The result extra is passed to ConnectAppItemToBtn as a package id. If
                // util_ApplicationsManager cannot resolve it, the slot is set to the empty
                // sentinel and that empty slot is stored.
                result = data.getStringExtra("result");
                cInfo = ConnectAppItemToBtn(m_iCurrentItemId, result);
                // The tag's idx, set in SetItems, is the database key for the slot.
                m_DBAdapter.ConnectAppToItem(cInfo.idx, cInfo.item_id, cInfo.item_name);
                // Restores the edit backgrounds on the app slots after the update.
                SetAppsItemsVisible();
            }
            // select contact
            else if (requestCode == c_CONTACT_REQUEST) {
                number = data.getStringExtra("number");
                name = data.getStringExtra("name");
                image = data.getStringExtra("image");
                // Name, number and image are stored exactly as returned. A name equal to the
                // sentinel makes the slot look empty.
                cInfo = ConnectContactItemToBtn(m_iCurrentItemId, name, number, image);
                m_DBAdapter.ConnectContactToItem(cInfo.idx, cInfo.item_id, cInfo.item_name, cInfo.item_image);
                SetContactsItemsVisible();

            }
        }

        // Runs for every upgrade request, whatever the result code. It re-reads the stored pro
        // flag and, only if it is now set, refreshes widgets, unlocks contact slots 9 to 17 and
        // hides the upgrade button.
        if (requestCode == c_UPGRADE_REQUEST) {
            m_isPro = util_sharedprf.GetBooleanSharedPreferences(this, getResources().getString(R.string.PRF_IS_PRO), false);
            if (m_isPro) {
                updateAllWidgets();
                SetContactsItems();
                if (m_bEditMode) {
                    SetContactsItemsVisible();
                }
                ImageView btn_upgrade = (ImageView) this.findViewById(R.id.id_btn_drivemode_upgrade);
                btn_upgrade.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation instead of leaving. Returning true stops the default handling
        // from finishing the activity; only the Yes button finishes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setIcon(R.drawable.ic_drive_mode_ind).setTitle("").setMessage(GetConstantString(R.string.EXIT_DRIVE_MODE))
                    .setPositiveButton(GetConstantString(R.string.BTN_YES), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton(GetConstantString(R.string.BTN_NO), null).show();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set item width by screen type 9 items on selected screen
     */
    private int SetItemWidth() {
        // A slot is one third of the screen's shorter side in dp, minus 5dp, converted back to
        // pixels. For example, 360 x 640 dp gives 360 / 3 - 5 = 115 dp. Integer division drops any
        // remainder.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = util_sdk.GetScreenSize(display);

        int w = util_screen.pxToDp(size.x);
        int h = util_screen.pxToDp(size.y);
        int ret;

        // Using the shorter side keeps three slots across in both portrait and landscape.
        if (w > h) {
            w = h;
        }
        ret = util_screen.dpToPx((w / 3) - 5);
        return ret;
    }

    /**
     * initialize shared wake lock
     */
    private void initWakeLock() {
        // PowerConnectionReceiver hears both the system plug events and the MY_ prefixed copies
        // that SendPowerState broadcasts.
        m_PowerConnectionReceiver = new PowerConnectionReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);

        filter.addAction("MY_" + Intent.ACTION_POWER_CONNECTED);
        filter.addAction("MY_" + Intent.ACTION_POWER_DISCONNECTED);

        this.registerReceiver(m_PowerConnectionReceiver, filter);

        // A second receiver listens for the wake-lock state actions that PowerConnectionReceiver
        // defines, and turns them into a notification and a toast.
        IntentFilter myfilter = new IntentFilter();
        myfilter.addAction(PowerConnectionReceiver.c_WAKELOCK_ACTIVE);
        myfilter.addAction(PowerConnectionReceiver.c_WAKELOCK_NOT_ACTIVE);

        this.registerReceiver(m_myPowerConnectionReceiver, myfilter);

        // Force-on starts false for every creation, and the current power state is sent right
        // away.
        pb_ForceScreenOn = false;
        SendPowerState();
    }

    /**
     * Turns each wake-lock state change into a drive-mode notification and a toast. When force-on
     * is set, the text is DRIVE_MODE_SCREEN_FORCE whatever the lock state.
     */
    BroadcastReceiver m_myPowerConnectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            String sState = "";
            if (action.equals(PowerConnectionReceiver.c_WAKELOCK_ACTIVE)) {
                if (pb_ForceScreenOn) {
                    sState = GetConstantString(R.string.DRIVE_MODE_SCREEN_FORCE);
                } else {
                    sState = GetConstantString(R.string.DRIVE_MODE_SCREEN_WAKE_LOCK_EN);
                }
                util_notifications.showGeneralNotification(DriveModeActivity.this,GetConstantString(R.string.DRIVE_MODE) ,sState,
                        R.drawable.ic_drive_mode_ind,util_notifications.DRIVE_MODE_NOTIFICATION_ID);

            } else if (action.equals(PowerConnectionReceiver.c_WAKELOCK_NOT_ACTIVE)) {
                if (pb_ForceScreenOn) {
                    sState = GetConstantString(R.string.DRIVE_MODE_SCREEN_FORCE);
                } else {
                    sState = GetConstantString(R.string.DRIVE_MODE_SCREEN_WAKE_LOCK_DIS);
                }
                util_notifications.showGeneralNotification(DriveModeActivity.this,GetConstantString(R.string.DRIVE_MODE) ,sState,
                        R.drawable.ic_drive_mode_ind,util_notifications.DRIVE_MODE_NOTIFICATION_ID);
            }
            // The text is copied into a final local so the Runnable can read it.
            final String sfState = sState;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DriveModeActivity.this, sfState, Toast.LENGTH_SHORT).show();
                }
            });


        }
    };

    private void SendPowerState() {
        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
        // intent without keeping any registration.
        Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));


        // EXTRA_PLUGGED is 0 on battery and positive for a charger. The default -1 covers a
        // missing extra.
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Disconnected is reported only when unplugged and not forced. For example, plugged = 0
        // with force off sends MY_ disconnected, while plugged = 0 with force on, or any charger,
        // sends MY_ connected.
        if ((plugged <= 0) && (!pb_ForceScreenOn)) {
            Intent local = new Intent();
            local.setAction("MY_" + Intent.ACTION_POWER_DISCONNECTED);
            sendBroadcast(local);
        } else {
            Intent local = new Intent();
            local.setAction("MY_" + Intent.ACTION_POWER_CONNECTED);
            sendBroadcast(local);
        }


    }

    /**
     * Updates the button's existing tag in place, so its idx survives. It returns that same object
     * so the caller can store the slot by idx.
     */
    private ItemInfo ConnectAppItemToBtn(int id, String sItem_id) {
        ImageButton btn = (ImageButton) findViewById(id);
        ItemInfo cInfo = (ItemInfo) btn.getTag();
        util_ApplicationsManager.PInfo info = util_ApplicationsManager.getAppInfo(sItem_id);
        // A package that cannot be resolved turns the slot into an empty one with no icon.
        if (info != null) {
            cInfo.item_id = info.app_id;
            cInfo.item_name = info.appname;
            // The icon is scaled to half the button's current width.
            cInfo.icon = util_screen.ScaleDrawable(info.icon, btn.getWidth() / 2);
        } else {
            cInfo.item_id = c_NO_ITEM;
            cInfo.item_name = c_NO_ITEM;
            cInfo.item_image = c_NO_ITEM;
            cInfo.icon = null;
        }
        btn.setTag(cInfo);
        btn.setImageDrawable(cInfo.icon);

        return cInfo;
    }

    /**
     * Writes name, number and image into the button's existing tag, keeping its idx, then redraws
     * the slot. It returns that tag for the caller's database write.
     */
    private ItemInfo ConnectContactItemToBtn(int id, String sName, String sNumber, String sImage) {
        View btn = findViewById(id);
        TextView txt = (TextView) btn.findViewById(R.id.id_contact_name);
        ImageView img = (ImageView) btn.findViewById(R.id.id_img_contact);
        ItemInfo cInfo = (ItemInfo) btn.getTag();
        cInfo.item_id = sNumber;
        cInfo.item_name = sName;
        cInfo.item_image = sImage;
        btn.setTag(cInfo);
        // A name equal to the sentinel draws the slot as empty, with the add-contact image and no
        // name.
        if (cInfo.item_name.equals(c_NO_ITEM)) {
            txt.setVisibility(View.GONE);
            img.setImageBitmap(null);
            util_sdk.setBackground(img, getResources().getDrawable(R.drawable.contact_add));
            img.setVisibility(View.VISIBLE);

        } else {
            // A null image, or a photo that cannot be read, shows the name only.
            if (cInfo.item_image != null) {
                Bitmap bitmap;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(cInfo.item_image));
                    util_sdk.setBackground(img, null);
                    // The photo is drawn with rounded corners at the slot size and replaces the
                    // name.
                    img.setImageBitmap(util_screen.getRoundedCornerBitmap(bitmap, m_btn_width));
                    img.setVisibility(View.VISIBLE);
                    txt.setVisibility(View.GONE);
                } catch (IOException e) {
                    img.setVisibility(View.GONE);
                    txt.setVisibility(View.VISIBLE);
                }
            } else {
                img.setVisibility(View.GONE);
                txt.setVisibility(View.VISIBLE);
            }
            // The shortened name is set even when a photo hides it, so the text is ready if only
            // the name is shown.
            txt.setText(util_string.SetTextEllipsize(sName, c_CONTACT_NAME_LENGTH));
        }
        return cInfo;
    }

    /**
     * Builds a fresh tag from a stored contact. A sentinel number makes all three text fields the
     * sentinel, so a slot with no number is always shown as empty.
     */
    private ItemInfo GetContactItem(PContact contact, int width) {
        ItemInfo cInfo = new ItemInfo();

        if (!contact.number.equals(c_NO_ITEM)) {
            cInfo.item_id = contact.number;
            cInfo.item_name = contact.name;
            cInfo.item_image = contact.image;
            cInfo.icon = null;
        } else {
            cInfo.item_id = c_NO_ITEM;
            cInfo.item_name = c_NO_ITEM;
            cInfo.item_image = c_NO_ITEM;
            cInfo.icon = null;
        }
        return cInfo;
    }

    /**
     * Builds a fresh tag from a stored package id. A package that cannot be resolved leaves
     * item_id and item_name at their "" defaults with no icon, unlike the sentinel case.
     */
    private ItemInfo GetAppItem(String sAppId, int width) {
        ItemInfo cInfo = new ItemInfo();

        if (!sAppId.equals(c_NO_ITEM)) {
            util_ApplicationsManager.PInfo info = util_ApplicationsManager.getAppInfo(sAppId);
            if (info != null) {
                cInfo.item_id = info.app_id;
                cInfo.item_name = info.appname;
                cInfo.icon = util_screen.ScaleDrawable(info.icon, width);
            }
        } else {
            cInfo.item_id = c_NO_ITEM;
            cInfo.item_name = c_NO_ITEM;
            cInfo.icon = null;
        }
        return cInfo;
    }

    private void SetDefaultAppsItems() {

        // Copies at most nine recent apps into indices 0 and up. For example, five recent apps
        // overwrite slots 0 to 4 and leave slots 5 to 8 as they were stored.
        List<util_ApplicationsManager.PInfo> apps = util_ApplicationsManager.getRecentTasks();
        String appId;
        int count = apps.size();
        if (count > c_NUM_OF_ITEMS) {
            count = c_NUM_OF_ITEMS;
        }
        for (int i = 0; i < count; i++) {
            appId = apps.get(i).app_id;
            m_DBAdapter.ConnectAppToItem(i, appId, apps.get(i).appname);
        }

    }

    private void SetDefaultContactsItems() {

        // Walks the call history in the order util_Contact returns it. Only numbers that resolve
        // to a name are stored, at consecutive indices, and the walk stops once all 18 contact
        // slots are written.
        final List<PLogContact> log_contacts = util_Contact.getCallHisDetails(this);
        int count = log_contacts.size();
        int counter = 0;
        for (int i = 0; i < count; i++) {
            String sNumber = log_contacts.get(i).number;
            String[] sP = util_Contact.getLogContact(this, sNumber);

            if (sP != null) {
                String number, name, image;
                number = sNumber;
                // getLogContact returns the name at [0] and the image at [1]. A null array or a
                // null name skips that call-log entry without using up a slot.
                name = sP[0];
                image = sP[1];
                if (name != null) {
                    m_DBAdapter.ConnectContactToItem(counter++, number, name, image);
                }
                if (counter >= c_NUM_OF_CONTACTS_ITEMS) {
                    break;
                }
            }
        }
    }

    /**
     * Rebinds every app slot from the database. The list from GetApps must hold at least nine
     * entries, because entry i is read for slot i.
     */
    private void SetItems() {
        ItemInfo cInfo;

        /* init apps buttons */
        for (int i = 0; i < c_NUM_OF_ITEMS; i++) {
            String buttonID = "id_Item" + Integer.toString(i + 1);
            int resID = getResources().getIdentifier(buttonID, "id", c_PACKAGE_NAME);
            ImageButton btn = (ImageButton) this.findViewById(resID);
            // Resets each slot to the normal background, which also clears a swap or edit look.
            btn.setBackgroundResource(R.drawable.app_item_selector);
            ArrayList<String> apps = m_DBAdapter.GetApps();
            cInfo = GetAppItem(apps.get(i), m_btn_width / 2);
            // Slot i's tag gets idx i, which every later database write uses as its key.
            cInfo.idx = i;
            btn.setTag(cInfo);
            btn.setImageDrawable(cInfo.icon);
            btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebinds every contact slot from the database. GetContacts must return at least eighteen
     * entries, one per slot index.
     */
    private void SetContactsItems() {
        ItemInfo cInfo;

        /* init contact buttons */

        for (int i = 0; i < c_NUM_OF_CONTACTS_ITEMS; i++) {
            String buttonID = "id_Contact" + Integer.toString(i + 1);
            int resID = getResources().getIdentifier(buttonID, "id", c_PACKAGE_NAME);
            View btn = this.findViewById(resID);
            ArrayList<PContact> contacts = m_DBAdapter.GetContacts();
            cInfo = GetContactItem(contacts.get(i), btn.getWidth() / 2);
            cInfo.idx = i;
            btn.setTag(cInfo);

            TextView txt = (TextView) btn.findViewById(R.id.id_contact_name);    // name
            ImageView img = (ImageView) btn.findViewById(R.id.id_img_contact);    // image

            // Locked slots show the lock image and lock box whatever contact is stored there.
            if (!m_isPro && (i >= c_NUM_OF_CONTACTS_FREE_ITEMS)) {
                util_sdk.setBackground(img, getResources().getDrawable(R.drawable.contact_lock));
                img.setVisibility(View.VISIBLE);
                txt.setVisibility(View.GONE);
                util_sdk.setBackground(btn, getResources().getDrawable(R.drawable.contact_lock_box));
            } else {
                if (cInfo.item_name.equals(c_NO_ITEM)) // empty item
                {
                    txt.setVisibility(View.GONE);    // name
                    util_sdk.setBackground(img, getResources().getDrawable(R.drawable.contact_add));
                    img.setVisibility(View.VISIBLE);

                } else // valid contact
                {
                    txt.setText(util_string.SetTextEllipsize(cInfo.item_name, c_CONTACT_NAME_LENGTH));
                    // A null image shows the name only. An image that fails to load also falls
                    // back to the name.
                    if (cInfo.item_image != null) {
                        Bitmap bitmap;
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                                    Uri.parse(cInfo.item_image));
                            util_sdk.setBackground(img, null);
                            img.setImageBitmap(util_screen.getRoundedCornerBitmap(bitmap, m_btn_width));
                            txt.setVisibility(View.GONE);
                            img.setVisibility(View.VISIBLE);
                        } catch (IOException e) {
                            img.setVisibility(View.GONE);
                            txt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        img.setVisibility(View.GONE);
                        txt.setVisibility(View.VISIBLE);
                    }
                    btn.setVisibility(View.VISIBLE);

                }
                // Every unlocked slot, empty or filled, gets the normal contact background.
                util_sdk.setBackground(btn, getResources().getDrawable(R.drawable.contact_item_selector));
            }
        }
    }

    private void SetAppsItemsVisible() {
        /* init apps buttons */

        for (int i = 0; i < c_NUM_OF_ITEMS; i++) {
            String buttonID = "id_Item" + Integer.toString(i + 1);
            int resID = getResources().getIdentifier(buttonID, "id", c_PACKAGE_NAME);
            ImageButton btn = (ImageButton) this.findViewById(resID);
            // Gives every app slot the edit background. Tags and icons are left untouched.
            util_sdk.setBackground(btn, getResources().getDrawable(R.drawable.app_edit_item_selector));
            btn.setVisibility(View.VISIBLE);

        }
    }

    private void SetContactsItemsVisible() {
        for (int i = 0; i < c_NUM_OF_CONTACTS_ITEMS; i++) {
            String buttonID = "id_Contact" + Integer.toString(i + 1);
            int resID = getResources().getIdentifier(buttonID, "id", c_PACKAGE_NAME);
            View btn = this.findViewById(resID);
            // Locked contact slots keep the lock box even in edit mode. The others get the edit
            // background.
            if (!m_isPro && (i >= c_NUM_OF_CONTACTS_FREE_ITEMS)) {
                util_sdk.setBackground(btn, getResources().getDrawable(R.drawable.contact_lock_box));
            } else {
                util_sdk.setBackground(btn, getResources().getDrawable(R.drawable.contact_item_edit_selector));
            }
        }
    }

    private String GetConstantString(int s) {
        return getResources().getString(s);
    }

    private void DefaultAppsDialog(Boolean bRun) {
        // The first-edit flag is cleared on every call, even when bRun is false.
        util_sharedprf.SetBooleanSharedPreferences(this, getResources().getString(R.string.PRF_DRIVE_MODE_APPS_FIRST_EDIT), false);
        m_bAppsFirstEdit = false;
        if (bRun) {
            // The dialog cannot be dismissed with Back. Yes starts the background fill and No only
            // closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(GetConstantString(R.string.FIRST_APPS_EDIT))
                    .setCancelable(false)
                    .setPositiveButton(GetConstantString(R.string.BTN_YES), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            new asyncGetDefaultAppsList().execute();
                            dialog.cancel();
                        }
                    }).setNegativeButton(GetConstantString(R.string.BTN_NO), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void DefaultContactDialog(Boolean bRun) {
        if (bRun) {
            // Same Yes/No dialog for contacts. Yes fills the slots from the call log in the
            // background. Nothing is stored when bRun is false.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(GetConstantString(R.string.FIRST_CONTACTS_EDIT))
                    .setCancelable(false)
                    .setPositiveButton(GetConstantString(R.string.BTN_YES), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            new asyncGetDefaultContactsList().execute();
                            dialog.cancel();
                        }
                    }).setNegativeButton(GetConstantString(R.string.BTN_NO), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    /**
     * This is the tag kept on every slot button. item_id holds a package name for apps or a phone
     * number for contacts, and item_name holds the app or contact name. item_image holds the
     * contact image URI. idx is the 0-based slot index used as the database key.
     */
    private class ItemInfo {
        public String item_id = "";
        public String item_name = "";
        public String item_image = "";
        /**
         * Holds the scaled app icon. Contact tags and empty slots leave it null.
         */
        public Drawable icon;
        public int idx = 0;
    }

    private void updateAllWidgets() {
        // Finds every placed StackWidgetProvider widget and calls its onUpdate directly with this
        // activity, but only when at least one widget exists.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, StackWidgetProvider.class));
        if (appWidgetIds.length > 0) {
            new StackWidgetProvider().onUpdate(this, appWidgetManager, appWidgetIds);
        }
    }

}
