/*
 * Shows the member's round avatar, nickname, an optional second name line, follower and following
 * counts and an optional enrollment entry, all inflated from one layout into this FrameLayout. The
 * constructor reads the entrance flag from XML before inflating, because initViews uses it to set
 * the entry's visibility. Profile data is read from UserPrefs in loadCurrentUser and
 * showNicknameOnly, or pushed in by the host through the setters, and all three avatar loads use
 * Glide with the same placeholder, error image and circle transform. Tapping the nickname opens a
 * reused ChangeNicknameDialog, and its confirmed text passes through this view to the host's
 * OnNicknameChangeListener; the counts and the entry each open their own activity.
 */
package com.quavifen.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldevo.android.EnrollActivity;
import com.seldevo.android.MyAttentionActivity;
import com.seldevo.android.MyFansActivity;
import com.seldevo.android.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quavifen.util.CircleTransform;
import com.quavifen.util.UserPrefs;

// 头像类控件
public class MemberHead extends FrameLayout implements ChangeNicknameDialog.OnNicknameConfirmedListener {

    /**
     * Constructor context, used for inflation, Glide requests, UserPrefs reads and starting
     * activities.
     */
    private Context context;
    private View rootView; // 根视图
    private FrameLayout imageLayout; // 图片布局
    private ImageView headImage; // 头像图片
    private IconTextView nicknameView; // 昵称
    private TextView usernameView; // 用户名
    private TextView fansView; // 粉丝总量
    private TextView focusOnView; // 关注总量
    private UploadVideo entranceView; // 报名入口
    /**
     * Only the constructor writes it, and only initViews reads it to set the entry's visibility,
     * so it works as a one-time setting.
     */
    private boolean showEntrance = false; // 是否显示报名入口，默认为否

    /**
     * Created on the first nickname tap and kept, so later taps reuse the same dialog instance.
     */
    private ChangeNicknameDialog dialog; // 修改昵称对话框

    // 默认头像
    private final int defaultHeadRes = R.drawable.user_default;
    // 备用默认头像
    private final int fallbackHeadRes = R.drawable.user_default;

    /**
     * Receives nicknames confirmed in the dialog; null until setOnNicknameChangeListener is
     * called.
     */
    private OnNicknameChangeListener nicknameListener; // 修改昵称监听器

    public MemberHead(Context context) {
        this(context, null);
    }

    public MemberHead(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MemberHead(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // 从xml中获取参数并设置
        TypedArray ta = this.context.obtainStyledAttributes(attrs, R.styleable.MemberHead);
        // The field's current value, false, is the default, so the entry stays hidden when the
        // attribute is absent or attrs is null.
        showEntrance = ta.getBoolean(R.styleable.MemberHead_memberHeadShowEntrance, showEntrance);
        ta.recycle();

        // Must run after showEntrance has been read, since initViews sets the entry's visibility
        // from it.
        initViews();
    }

    // 初始化各个控件
    private void initViews() {
        // Inflated without a parent, so the layout root's own layout attributes are not applied;
        // addView below attaches it with this FrameLayout's default params.
        rootView = LayoutInflater.from(context).inflate(R.layout.member_head, null);

        imageLayout = (FrameLayout) rootView.findViewById(R.id.imageLayout);
        headImage = (ImageView) rootView.findViewById(R.id.image);
        nicknameView = (IconTextView) rootView.findViewById(R.id.nickname);
        usernameView = (TextView) rootView.findViewById(R.id.username);
        focusOnView = (TextView) rootView.findViewById(R.id.focusOn);
        fansView = (TextView) rootView.findViewById(R.id.fans);
        entranceView = (UploadVideo) rootView.findViewById(R.id.entrance);

        this.addView(rootView);

        // GONE rather than INVISIBLE, so a hidden entry takes no space in the layout.
        if (showEntrance) {
            entranceView.setVisibility(VISIBLE);
        } else {
            entranceView.setVisibility(GONE);
        }

        nicknameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog == null) {
                    dialog = new ChangeNicknameDialog(context);
                    // This view is the dialog's callback target, so confirmations arrive in
                    // onNicknameConfirmed.
                    dialog.setOnNicknameConfirmedListener(MemberHead.this);
                }

                // Read fresh on each tap: the stored nickname if it is non-empty, otherwise the
                // user name; e.g. nickname "" and user name "abc" put "abc" in the dialog.
                dialog.setDisplayName(!UserPrefs.getNickname(context).equals("") ? UserPrefs.getNickname(context) : UserPrefs.getUserName(context));
                dialog.show();
            }
        });

        focusOnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到关注列表页
                context.startActivity(new Intent(context, MyAttentionActivity.class));
            }
        });

        fansView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到粉丝列表页
                context.startActivity(new Intent(context, MyFansActivity.class));
            }
        });

        entranceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到报名页面
                context.startActivity(new Intent(context, EnrollActivity.class));
            }
        });
    }

    // 清空用户信息
    public void resetProfile() {
        // Starts a new request into headImage with the same options as the other loads; in Glide,
        // this replaces any request still running for that ImageView.
        Glide.with(context)
                .load("")
                .apply(new RequestOptions().dontAnimate().centerCrop().placeholder(defaultHeadRes).error(fallbackHeadRes).transform(new CircleTransform(context)))
                .thumbnail(0.1f).into(headImage);
        nicknameView.setText("");
        nicknameView.configureIcon(R.drawable.write_icon, true);
        // Counts go back to zero, showing "粉丝 0" and "关注 0"; the user-name line and the entry are
        // left as they are.
        setFansTotal(0);
        setFollowTotal(0);
    }

    // 加载当前用户信息到控件中
    public void loadCurrentUser() {
        // Uses the avatar URL saved in UserPrefs; thumbnail(0.1f) first shows the same image at a
        // tenth of the size while the full one loads.
        Glide.with(context)
                .load(UserPrefs.getHeadImg(context))
                .apply(new RequestOptions().dontAnimate().centerCrop().placeholder(defaultHeadRes).error(fallbackHeadRes).transform(new CircleTransform(context)))
                .thumbnail(0.1f).into(headImage);
        // Same fallback as the dialog; the fan and follow counts are not touched here.
        nicknameView.setText(!UserPrefs.getNickname(context).equals("") ? UserPrefs.getNickname(context) : UserPrefs.getUserName(context));
        nicknameView.configureIcon(R.drawable.write_icon, true);
    }

    // 更新头像
    public void setHeadImg(String url) {
        // Same request options as loadCurrentUser, but for a URL given by the caller.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().dontAnimate().centerCrop().placeholder(defaultHeadRes).error(fallbackHeadRes).transform(new CircleTransform(context)))
                .thumbnail(0.1f).into(headImage);
    }

    // 单纯显示昵称
    public void showNicknameOnly() {
        // Unlike loadCurrentUser, this hides the user-name line and leaves the avatar untouched.
        usernameView.setVisibility(GONE);
        nicknameView.setText(!UserPrefs.getNickname(context).equals("") ? UserPrefs.getNickname(context) : UserPrefs.getUserName(context));
        nicknameView.configureIcon(R.drawable.write_icon, true);
    }

    // 显示昵称
    public void setUserDetailNickname(String nickname) {
        // Makes the line visible again in case showNicknameOnly hid it; the "" + prefix turns a
        // null argument into the text "null".
        usernameView.setVisibility(VISIBLE);
        usernameView.setText("" + nickname);
    }

    // 设置粉丝总数
    public void setFansTotal(Integer total) {
        // setFansTotal(12) shows "粉丝 12", and since the parameter is an Integer, a null shows "粉丝
        // null".
        fansView.setText("粉丝 " + total);
    }

    // 设置关注总数
    public void setFollowTotal(Integer total) {
        focusOnView.setText("关注 " + total);
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and null removes it.
     */
    public void setOnNicknameChangeListener(OnNicknameChangeListener listener) {
        this.nicknameListener = listener;
    }

    // 回调新昵称
    @Override
    public void onNicknameConfirmed(String nickname) {
        // A confirmed nickname is dropped if no listener has been set yet.
        if (nicknameListener != null) {
            nicknameListener.onNicknameChanged(nickname);
        }
    }

    // 设置图片点击事件
    public void setSelectImageListener(final OnClickListener listener) {
        // The click is set on imageLayout, not headImage. Each call replaces the previous handler,
        // and a null listener leaves the layout clickable but doing nothing.
        imageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    // 监听器接口
    public interface OnNicknameChangeListener {
        public void onNicknameChanged(String nickname);
    }
}
