/*
 * Lets the user set a background image for either the dynamic page or the chat screen, chosen by
 * the "where" extra (0 or 1). The image comes from the document picker (request 88), the camera
 * (request 1) or BackgroundActivity (request 3). For the first two, onActivityResult settles a
 * file path in path and a compression target in cpath. getbytefileStream then reads the file,
 * compressing it first when it is large, and stores the bytes in a Background row keyed by uid and
 * "dynamic" or "chat". Afterwards it notifies the caller and finishes. Request 3 only relays
 * BackgroundActivity's outcome.
 */
package com.Calvibex.parentApp.activitys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.entrys.Background;
import com.Calvibex.parentApp.utils.FileSizeUtil;
import com.Calvibex.parentApp.utils.ImageCompressUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DynamicBgActivity extends Activity implements View.OnClickListener {
    private TextView takePicture, myself, photoAlbum;
    /**
     * Absolute path of the source image, set by photo() before the camera starts and by
     * onActivityResult after the picker returns.
     */
    private String path;
    private YouAnTongApp app;
    /**
     * Output file handed to ImageCompressUtils and read back when compression ran.
     */
    private String cpath;
    /**
     * Database handle taken from the application object in initviews.
     */
    private DbUtils dbdb;
    /**
     * 0 selects the dynamic background and 1 the chat background; it defaults to 0. With any other
     * value getbytefileStream saves nothing and does not finish.
     */
    private int where;
    private ImageView dybgback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changedybg);
        initviews();
        where = getIntent().getIntExtra("where", 0);
    }

    private void initviews() {
        app = (YouAnTongApp) getApplication();
        // If the application has no DbUtils yet, createDbUtil is asked to build one before it is
        // copied into dbdb.
        if (app.db != null) {
            dbdb = app.db;
        } else {
            app.createDbUtil();
            dbdb = app.db;
        }
        photoAlbum = (TextView) findViewById(R.id.photoAlbum);
        takePicture = (TextView) findViewById(R.id.takePicture);
        myself = (TextView) findViewById(R.id.myself);
        dybgback = (ImageView) findViewById(R.id.dybgback);
        photoAlbum.setOnClickListener(this);
        takePicture.setOnClickListener(this);
        myself.setOnClickListener(this);
        dybgback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes with a left slide, the reverse of the right slide used when
            // BackgroundActivity is opened.
            case R.id.dybgback:
                finish();
                overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
                break;
            case R.id.photoAlbum:
                selectAblum();
                break;
            case R.id.takePicture:
                photo();
                break;
            case R.id.myself:

                // Passes where on so BackgroundActivity knows which background to set; its result
                // code 3 is handled under request 3 in onActivityResult.
                Intent intent = new Intent(DynamicBgActivity.this,
                        BackgroundActivity.class);
                intent.putExtra("where", where);
                startActivityForResult(intent, 3);
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
                break;
        }
    }

    /**
     * 打开相册
     */
    private void selectAblum() {
        Intent intent = new Intent();
        // From API 19 on, ACTION_OPEN_DOCUMENT returns document URIs, which getPath1 resolves
        // through DocumentsContract. Older versions use ACTION_GET_CONTENT, whose URI getPath1
        // queries directly.
        if (Build.VERSION.SDK_INT >= 19) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(
                    Intent.ACTION_GET_CONTENT);
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // If no app can handle the intent, startActivityForResult throws; the exception is
        // swallowed, so the tap then does nothing.
        try {
            startActivityForResult(intent, 88);
        } catch (Exception e) {
        }
    }

    /**
     * Prepares the target file before the camera launches. The camera writes the full photo to
     * EXTRA_OUTPUT, so onActivityResult reads the saved path field rather than the returned
     * intent.
     */
    public void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The imagebg directory is created ahead of time; its path is the prefix of cpath.
        File cfile = new File(getFilesDir() + "/" + "imagebg");

        if (!cfile.exists()) {
            cfile.mkdirs();
        }
        File file;
        // Uses the app's internal files directory when external storage is not mounted. Both
        // branches use a myimage folder and a millisecond-timestamp name such as
        // 1500000000000.jpg.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File folder = new File(getFilesDir() + "/myimage/");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            file = new File(getFilesDir() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");
        } else {
            File folder = new File(Environment.getExternalStorageDirectory() + "/myimage/");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            file = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");
        }

        path = file.getPath();
        // The directory path is joined directly to the file name. For example, ".../files/imagebg"
        // and ".../myimage/1500000000000.jpg" give ".../files/imagebg1500000000000.jpg".
        cpath = cfile.getPath() + path.substring(path.lastIndexOf("/") + 1);
        Uri imageUri = Uri.fromFile(file);
        Log.i("pppppp", "ppppppppp" + path);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: path was fixed in photo() before launch. If it is null, a toast is shown
        // instead of saving.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (path != null) {
                try {
                    getbytefileStream(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "发生未知错误", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 88 && resultCode == Activity.RESULT_OK) {

            // 获取图片的路径：
            path = getPath1(data.getData());
            File cfile = new File(getFilesDir() + "/" + "imagebg");

            if (!cfile.exists()) {
                cfile.mkdirs();
            }

            if (path != null) {
                // cpath is recomputed from the picked file, because photo() may never have run.
                cpath = cfile.getPath() + path.substring(path.lastIndexOf("/") + 1);
                try {
                    getbytefileStream(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "发生未知错误", Toast.LENGTH_SHORT).show();
            }
        }
        // BackgroundActivity returns code 3 once a background was chosen. This activity relays it
        // to its own caller the same way getbytefileStream does (result 2 for where 0, a broadcast
        // for where 1) and then finishes.
        if (requestCode == 3 && resultCode == 3) {

            switch (where) {
                case 0:
                    setResult(2);
                    break;
                case 1:
                    sendBroadcast(new Intent("change chat background"));
                    break;

                default:
                    break;
            }
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the image and saves its bytes for the current uid under key "dynamic" or "chat". It
     * then signals the caller, finishes the activity and returns the bytes Base64-encoded.
     */
    private String getbytefileStream(String path) throws IOException {
        StringBuffer bytefileStream = new StringBuffer();
        boolean compressed = false;
        // When FileSizeUtil reports more than 200 for size type 2, the image is compressed with a
        // 200 target into cpath. The later read then switches from path to cpath.
        if (FileSizeUtil.getFileOrFilesSize(path, 2) > 200.00) {
            ImageCompressUtils utils = new ImageCompressUtils();
            utils.setFilename(cpath);
            if (path != null) {
                utils.compressImage(path, 200.0, false);
            }
            compressed = true;
        }
        InputStream is;
        if (compressed) {
            is = new FileInputStream(cpath);
        } else {
            is = new FileInputStream(path);
        }

        // Copies the whole file into memory in 4096-byte chunks until read returns -1.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int bytesRead = 0;
        while ((bytesRead = is.read(buffer)) != -1) {
            baos.write(buffer, 0, bytesRead);
        }
        // Base64.DEFAULT inserts line breaks into the output; encoded is only logged and returned.
        byte[] encoded = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
        System.out.println("sssssss" + baos.toByteArray().length);
        switch (where) {
            case 0:
                try {
                    // Looks up this user's existing "dynamic" row and updates it if found, so one
                    // row per uid and key is kept. Otherwise a new row gets the current
                    // millisecond time as its id.
                    Background bb = dbdb.findFirst(Selector.from(Background.class).where("uid", "=", app.getUid()).where("key", "=", "dynamic"));
                    if (bb != null) {
                        bb.setKey("dynamic");
                        bb.setPicture(baos.toByteArray());
                        bb.setUid(app.getUid());
                        dbdb.update(bb);
                    } else {
                        bb = new Background();
                        bb.setId(System.currentTimeMillis() + "");
                        bb.setKey("dynamic");
                        bb.setPicture(baos.toByteArray());
                        bb.setUid(app.getUid());
                        dbdb.save(bb);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Result 2 is the same code sent when BackgroundActivity supplied the dynamic
                // background.
                setResult(2);
                finish();
                break;
            case 1:
                try {
                    Background bb = dbdb.findFirst(Selector.from(Background.class).where("uid", "=", app.getUid()).where("key", "=", "chat"));
                    if (bb != null) {
                        bb.setKey("chat");
                        bb.setPicture(baos.toByteArray());
                        bb.setUid(app.getUid());
                        dbdb.update(bb);
                    } else {
                        bb = new Background();
                        bb.setId(System.currentTimeMillis() + "");
                        bb.setKey("chat");
                        bb.setPicture(baos.toByteArray());
                        bb.setUid(app.getUid());
                        dbdb.save(bb);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The chat screen is told through a broadcast rather than an activity result.
                sendBroadcast(new Intent("change chat background"));
                finish();
                break;
        }
        Log.i(getClass().getSimpleName(), "" + encoded.length);
        String content = new String(encoded);
        bytefileStream.append(content);
        is.close();
        baos.close();

        return bytefileStream.toString();
    }

    /**
     * Turns a picker URI into a file path, or returns null. Below API 19 it reads the DATA column
     * of the given URI through managedQuery. From API 19 it takes the document id, e.g.
     * "image:1234", and uses the part after ':' as the media-store _ID to query
     * EXTERNAL_CONTENT_URI.
     */
    private String getPath1(Uri data) {
        if (null != data) {
            if (Build.VERSION.SDK_INT < 19) {
                String[] proj = {MediaStore.Images.Media.DATA};

                Cursor cursor = managedQuery(data, proj, null, null, null);
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();

                return cursor.getString(column_index);
            }
            // Any failure returns null: an id without ':' makes split(...)[1] throw, and a null
            // cursor makes getColumnIndex throw.
            try {
                String wholeID = DocumentsContract.getDocumentId(data);

                String id = wholeID.split(":")[1];

                String[] column = {MediaStore.Images.Media.DATA};

                String sel = MediaStore.Images.Media._ID + "=?";

                Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
                try {
                    int columnIndex = c.getColumnIndex(column[0]);
                    // With no matching row the method falls through to the final return null.
                    if (c.moveToFirst()) {
                        return c.getString(columnIndex);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
