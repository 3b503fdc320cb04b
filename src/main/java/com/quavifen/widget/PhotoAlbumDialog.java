/*
 * Bottom dialog that loads device image paths off the UI thread, shows them in a grid and hands
 * the checked paths to a listener. Each show clears the shared path and size lists, bumps
 * loadSerial and runs loadTask on a pool thread. The task queries MediaStore into fresh lists and
 * posts them back tagged with the serial it read. The handler drops replies whose serial no longer
 * matches; otherwise it appends them and refreshes the grid or the empty hint. dismiss bumps the
 * serial too, so a reply arriving after it is dropped.
 */
package com.quavifen.widget;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.seldevo.android.R;
import com.quavifen.adapter.PhotoAlbumAdapter;
import com.quavifen.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View contentView;
    private PhotoAlbumAdapter adapter;
    private TextView hintView, cancelView, sureView;
    private GridView gridView;
    private OnAlbumSelectListener listener;
    private Handler handler;

    private final String emptyHint = "相册暂无图片";
    private final String loadingHint = "正在加载";
    /**
     * Volatile because the pool thread reads these while show and dismiss write them on the
     * calling thread.
     */
    private volatile boolean finished = false;
    private volatile int loadSerial;
    private Runnable loadTask;

    private Integer maxImageSize = 5 * 1024 * 1024;
    private List<String> imagePaths = new ArrayList<>();
    private List<Integer> imageSizes = new ArrayList<>();

    public void setListener(OnAlbumSelectListener listener) {
        this.listener = listener;
    }

    public PhotoAlbumDialog(Context context) {
        super(context, R.style.SelectPhotoAlbumDialog);
        this.context = context;
        initViews();

        Window window = this.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);

        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        this.setCanceledOnTouchOutside(true);

        // Created with no Looper argument, so replies are handled on the thread that built the
        // dialog, which needs a Looper.
        handler = new Handler() {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                // A reply from a load that a later show or a dismiss replaced is dropped. The
                // current one fills the shared lists here, on the adapter's thread.
                if (msg.arg1 != loadSerial) return;
                // msg.obj is the array the task built: index 0 holds the paths and index 1 the
                // sizes, matched by position.
                imagePaths.addAll((List<String>) ((Object[]) msg.obj)[0]);
                imageSizes.addAll((List<Integer>) ((Object[]) msg.obj)[1]);
                showImages(imagePaths, imageSizes);
            }
        };

        loadTask = new Runnable() {
            @Override
            public void run() {
                // Read once at start, so the reply carries the serial that was current when this
                // run began, even if show or dismiss changes it mid-query.
                final int serial = loadSerial;
                // Each run queries into its own lists, so two runs never fill the same ones. The
                // body runs at most once per start; dismiss sets finished to skip it.
                List<String> paths = new ArrayList<>();
                List<Integer> sizes = new ArrayList<>();
                while (!finished) {
                    queryImages(paths, sizes);
                    // arg1 carries the serial for the handler's check; what is 0 and never
                    // inspected.
                    handler.obtainMessage(0, serial, 0, new Object[]{paths, sizes}).sendToTarget();
                    break;
                }

            }
        };
    }

    /**
     * Only the first call uses its arguments to build the adapter; later calls ignore them and
     * just notify the existing adapter.
     */
    public void showImages(List<String> paths, List<Integer> sizes) {
        if (adapter == null) {
            adapter = new PhotoAlbumAdapter(context, paths, sizes);
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (adapter.getCount() == 0) {
            gridView.setVisibility(View.GONE);
            hintView.setText(emptyHint);
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        gridView.setVisibility(View.GONE);
        hintView.setText(loadingHint);
        hintView.setVisibility(View.VISIBLE);
        loadImages();
        super.show();
    }

    @Override
    public void dismiss() {
        // finished stops a task that has not yet reached its loop check; a task already querying
        // still posts, but its serial no longer matches.
        finished = true;
        loadSerial++;
        super.dismiss();
    }

    /***** 加载图片 **************************************************************** ***/
    private void loadImages() {
        // Both lists are cleared before the task's reply fills them again.
        imagePaths.clear();
        imageSizes.clear();
        // The bump comes before execute, so replies from any earlier run fail the handler's check.
        loadSerial++;
        // finished ends up false, so the new run's loop body executes.
        finished = true;
        finished = false;
        CommonUtils.getThreadPool().execute(loadTask);
    }

    private void queryImages(List<String> paths, List<Integer> sizes) {
        // A null projection returns every column, though only DATA is read; a null cursor leaves
        // both lists empty, which ends in the empty hint.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // Rows without a path are skipped for both lists, keeping paths and sizes aligned
                // by index.
                if (path != null) {
                    paths.add(path);
                    sizes.add(CommonUtils.getFileSize(path));
                }
            }
            cursor.close();
        }
    }

    /***** 初始化view ************************************************************** ***/
    private void initViews() {
        // super.setContentView is used below because this class's own overloads do nothing.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_photo_album, null);
        hintView = (TextView) contentView.findViewById(R.id.hint);
        gridView = (GridView) contentView.findViewById(R.id.gridView);
        cancelView = (TextView) contentView.findViewById(R.id.cancel);
        sureView = (TextView) contentView.findViewById(R.id.sure);

        cancelView.setOnClickListener(this);
        sureView.setOnClickListener(this);
        super.setContentView(contentView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.sure:
                // With no adapter yet, meaning no reply has arrived, or with no listener, the sure
                // button does nothing and the dialog stays open.
                if (adapter == null || listener == null) {
                    return;
                }
                // Checked paths go to the listener before dismiss; with none checked a warning
                // dialog appears and this one stays open.
                if (adapter.hasCheckedItem()) {
                    listener.onAlbumSelected(adapter.getCheckedItems());
                    dismiss();
                } else {
                    GeneralDialog.showWithType(context, "请选择图片", GeneralDialog.TYPE_WARNING).show();
                }

                break;
        }
    }

    /**
     * All three overloads are empty, so callers cannot swap out the inflated layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        ;
    }

    @Override
    public void setContentView(View view) {
        ;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ;
    }

    /***** 回调接口 **************************************************************** ***/
    public interface OnAlbumSelectListener {
        public void onAlbumSelected(List<String> imagePaths);
    }
}
