/*
 * Edits the cached logged-in user's profile: name, sex, birthday and head picture. onCreate fills
 * the views from LoginCacheUtil, and the sex popup, date dialog and picture callback write their
 * choices back into those views. Saving posts name, sex and birthday to api_user_update. On status
 * 200, ddi copies the view values into the cached user and, if a picture was chosen, uploads it on
 * a new thread and stores the returned path as the icon. mPictureURI holds the chosen picture and
 * is set only when that picture could be shown.
 */
package com.evdatra.cassiopeia.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.fragment.DateTimePickerDialog;
import com.evdatra.cassiopeia.fragment.SelectPicPopupWindow;
import com.evdatra.cassiopeia.fragment.SelectSexPopupWindow;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.util.Constants;
import com.evdatra.cassiopeia.util.LoginCacheUtil;
import com.evdatra.cassiopeia.util.ViewUtility;
import com.evdatra.cassiopeia.util.WebUtility;
import com.evdatra.cassiopeia.util.exception.HttpErrorException;
import com.evdatra.cassiopeia.util.exception.HttpFailException;
import com.evdatra.cassiopeia.view.RoundImageView;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class UserinfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText user_name;
    private TextView user_phone;
    private TextView user_card_no;
    private LinearLayout user_cp;
    private LinearLayout user_head;
    private LinearLayout sex;
    private LinearLayout birthday;
    private TextView sex_textview;
    private TextView birthday_textview;
    private RoundImageView networkImage;
    private Button saveUserBtn;

    /**
     * Content URI of the picture chosen on this screen; it stays null until a pick succeeds, and
     * while it is null a save uploads no picture.
     */
    private Uri mPictureURI;


    /**
     * Handles the api_user_update response; the cache is updated and the upload started only after
     * the server accepts the text fields.
     */
    BaseTask.DisplayDataInterface ddi = new BaseTask.DisplayDataInterface() {

        @Override
        public void displayData(String result, boolean isCache, String params) throws Exception {


            JSONObject jsonObject = new JSONObject(result);
            final String url = Constants.DEFAULT_URL + "api_file_upload";

            int status = jsonObject.optInt("status");
            // Only status 200 touches the cache; any other status just shows the server's msg.
            if (status == 200) {

                // The cache gets the values shown in the views now, which are the ones sent in the
                // request unless they were edited while it ran.
                MobileUser user = LoginCacheUtil.getMobileUser(UserinfoActivity.this);
                user.setSex(sex_textview.getText().toString());
                user.setShowBirthday(birthday_textview.getText().toString());
                user.setUserName(user_name.getText().toString());

                // The cached user is saved before the upload starts, so the upload thread reads
                // the new name, sex and birthday from the cache.
                LoginCacheUtil.saveLoginInfo(UserinfoActivity.this, null, user, null, 0);
                if (mPictureURI != null) {
                    JSONObject  jsonFile = new JSONObject();

                    jsonFile.put("token", LoginCacheUtil.getToken(UserinfoActivity.this));
                    jsonFile.put("userid", user.getId());

                    final MultipartEntity entity = new MultipartEntity();

                    StringBody jsonBody = new StringBody(jsonFile.toString(), Charset.forName("UTF-8"));

                    entity.addPart("json", jsonBody);

                    // The path is resolved here, on the calling thread, before the upload thread
                    // starts; a URI that cannot be resolved throws out of displayData.
                    entity.addPart("uploadFile", new FileBody(new File(getRealPathFromURI(mPictureURI)), "image/*"));

                    // The upload runs on its own thread, and the toast below is shown without
                    // waiting for it to finish.
                    new Thread() {
                        public void run() {

                            try {
                                String result = WebUtility.httpPostUploadFile(url, entity, null);

                                try {
                                    JSONObject jsonObject = new JSONObject(result);

                                    int status = jsonObject.optInt("status");

                                    // On success the user is read before the cache is cleared, so
                                    // the values saved above survive, and then saved again with
                                    // the icon set to the returned path.
                                    if (status == 200) {
                                        MobileUser user = LoginCacheUtil.getMobileUser(UserinfoActivity.this);
                                        LoginCacheUtil.clearLoginInfo(UserinfoActivity.this);
                                        user.setIcon(jsonObject.optString("path"));
                                        LoginCacheUtil.saveLoginInfo(UserinfoActivity.this, null, user, null, 0);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (HttpErrorException e) {
                                e.printStackTrace();
                            } catch (HttpFailException e) {
                                e.printStackTrace();
                            }
                        }

                        ;
                    }.start();

                }

                // Shows the server's msg at once, while any upload may still be running.
                Toast.makeText(UserinfoActivity.this,jsonObject.optString("msg"),Toast.LENGTH_SHORT).show();


            } else {
                //在此显示错误信息
                Toast.makeText(UserinfoActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
            }

        }
    };


    /**
     * Receives the picked picture as either a URI in the intent data or a bitmap under the "data"
     * extra, and updates mPictureURI and the preview.
     */
    SelectPicPopupWindow.ISelectPicture mSelectPicture = new SelectPicPopupWindow.ISelectPicture() {

        @Override
        public void onPictureSelected(Intent itnt, boolean success) {

            if (success && itnt != null) {
                Uri mImageCaptureUri = itnt.getData();

                if (mImageCaptureUri != null) {
                    try {
                        // Decodes at the view's current size; mPictureURI changes only when a
                        // bitmap comes back, so a failed decode keeps the earlier choice.
                        Bitmap bitmap = ViewUtility.decodeBitmapFromFile(
                                getRealPathFromURI(mImageCaptureUri),
                                networkImage.getWidth(),
                                networkImage.getHeight());
                        if (bitmap != null) {
                            mPictureURI = mImageCaptureUri;
                            networkImage.setImageBitmap(bitmap);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without a URI, falls back to the bitmap extra.
                    Bundle extras = itnt.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        // The bitmap is inserted into MediaStore so the upload can read it through
                        // a file path, the same way as a gallery pick. Without a bitmap, or when it
                        // cannot be stored, the picture is left as it was.
                        String stored = photo == null ? null : MediaStore.Images.Media.insertImage(getContentResolver(), photo, null, null);

                        if (stored != null) {
                            mPictureURI = Uri.parse(stored);
                            networkImage.setImageBitmap(photo);
                        }
                    }
                }
            }
        }
    };


    /**
     * Only updates the label; the label text is what saveUserInfo sends.
     */
    SelectSexPopupWindow.OnSexSelectListener sexLinListener = new SelectSexPopupWindow.OnSexSelectListener() {

        @Override
        public void onSexSelect(String sex) {

            sex_textview.setText(sex);

        }
    };


    /**
     * Only updates the label; the date string is sent as shown.
     */
    DateTimePickerDialog.IDatePicked datePicked = new DateTimePickerDialog.IDatePicked() {

        @Override
        public void onDatePicked(String date) {

            birthday_textview.setText(date);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        setTitle(getResources().getString(R.string.userinfo_title));//设置标题


        user_name = (EditText) findViewById(R.id.user_name);
        user_name.setOnClickListener(this);

        user_phone = (TextView) findViewById(R.id.user_phone);
        user_phone.setOnClickListener(this);

        user_card_no = (TextView) findViewById(R.id.user_card_no);
        user_card_no.setOnClickListener(this);

        user_cp = (LinearLayout) findViewById(R.id.change_password);
        user_cp.setOnClickListener(this);

        user_head = (LinearLayout) findViewById(R.id.user_head);
        user_head.setOnClickListener(this);

        sex = (LinearLayout) findViewById(R.id.sex_linearlayout);
        sex.setOnClickListener(this);

        birthday = (LinearLayout) findViewById(R.id.birthday_linearlayout);
        birthday.setOnClickListener(this);

        sex_textview = (TextView) findViewById(R.id.sex_textview);
        birthday_textview = (TextView) findViewById(R.id.birthday_textview);

        saveUserBtn = (Button) findViewById(R.id.saveuser_btn);
        saveUserBtn.setOnClickListener(this);

        MobileUser mobileUser = LoginCacheUtil.getMobileUser(UserinfoActivity.this);
        networkImage = (RoundImageView) findViewById(R.id.roundImage_network);

        // Loads the cached icon as a square of head_pic_height pixels. The default head is shown
        // when loading starts and replaced on completion, and a failure leaves the default.
        ImageLoader.getInstance().loadImage(mobileUser.getIcon(), new ImageSize(getResources().getDimensionPixelSize(R.dimen.head_pic_height),
                getResources().getDimensionPixelSize(R.dimen.head_pic_height)), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                networkImage.setImageResource(R.drawable.myhome_head);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                networkImage.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // The views start with the cached values, so saving without edits sends them back
        // unchanged.
        user_name.setText(mobileUser.getUserName());
        user_phone.setText(mobileUser.getTelphone());
        user_card_no.setText(mobileUser.getCardNo());
        sex_textview.setText(mobileUser.getSex());
        birthday_textview.setText(mobileUser.getShowBirthday());
    }


    @Override
    public void onClick(View view) {

        // Clicks on the name, phone and card number views reach default and do nothing.
        switch (view.getId()) {

            case R.id.user_head:
                selectPic();
                break;

            case R.id.change_password:
                Intent rintent = new Intent();
                rintent.setClass(this, RegpwdActivity.class);

                startActivity(rintent);
                break;

            case R.id.sex_linearlayout:
                selectSex();
                break;

            case R.id.birthday_linearlayout:
                selectBirthday();
                break;

            case R.id.saveuser_btn:

                saveUserInfo();
                break;

            default:
                break;
        }
    }


    public void saveUserInfo() {

        // Only an exactly empty name is rejected; a name of spaces passes.
        if ("".equals(user_name.getText().toString())) {

            Toast.makeText(this, getResources().getString(R.string.register_no_username), Toast.LENGTH_SHORT).show();

        } else {
            JSONObject json = ConnectionUtil.getInstance(this).getGetConnectParamJson();
            MobileUser mobileUser = LoginCacheUtil.getMobileUser(UserinfoActivity.this);
            // With no cached user the login screen opens and no request is sent.
            if (mobileUser == null) {

                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);

            } else {

                // A put failure is only printed, and the request is still sent without the missing
                // fields.
                try {
                    json.put("userId", mobileUser.getId());
                    json.put("userName", user_name.getText().toString());
                    json.put("sex", sex_textview.getText().toString());
                    json.put("birthday", birthday_textview.getText().toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                List<NameValuePair> params = ConnectionUtil.getInstance(UserinfoActivity.this).getPostConnectParam(json);

                // Posts to api_user_update; ddi handles the reply.
                BaseTask bt = new BaseTask(ddi,
                        UserinfoActivity.this,
                        getSupportFragmentManager(),
                        "api_user_update",
                        null,
                        params,
                        "api_user_update");

                // Unlike the version check, this request shows tips and a progress dialog.
                bt.setDoCache(false);
                bt.setDoTips(true);
                bt.setProgress(true);
                BaseTask.taskExecute(bt);


            }


        }
    }


    public void selectPic() {

        SelectPicPopupWindow confirm = new SelectPicPopupWindow(this);
        confirm.show();

    }


    public void selectSex() {

        SelectSexPopupWindow sexSelect = new SelectSexPopupWindow(this);
        sexSelect.setOnSexSelectListener(sexLinListener);
        sexSelect.show();
    }


    public void selectBirthday() {

        // Opens in date mode; the picked date string goes to datePicked.
        new DateTimePickerDialog(datePicked, UserinfoActivity.this).dateTimePicKDialog(DateTimePickerDialog.TYPE_DATE);
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column. loadInBackground
     * runs synchronously on the calling thread. Assumes a non-null cursor with at least one row;
     * otherwise this throws. The cursor is closed once the path is read.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result, whatever its requestCode, is treated as a picture pick; its extras and
        // data are copied into a fresh intent.
        if (resultCode == RESULT_OK) {
            Intent outDate = new Intent();
            if (data.getExtras() != null) {
                outDate.putExtras(data.getExtras());
            }

            if (data.getData() != null) {
                outDate.setData(data.getData());
            }
            // Always reports success, so the callback decides from the intent contents alone.
            mSelectPicture.onPictureSelected(outDate, true);
        }
    }

}
