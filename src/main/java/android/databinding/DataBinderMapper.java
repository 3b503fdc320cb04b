/*
 * Maps layout resource ids to the matching binding class, maps root-view tags back to layout ids,
 * and maps BR field ids to their names. The id that getLayoutId returns for a known tag is always
 * one of the ids that getDataBinder accepts, and 0 from getLayoutId matches no case there. All
 * three lookups are fixed tables that keep no state. The only exception is the BR name array,
 * which is filled once on first use.
 */
package android.databinding;

import com.seldevo.android.BR;
import com.seldevo.android.R;
import com.seldevo.android.databinding.ActivityBaseWebViewBinding;
import com.seldevo.android.databinding.ActivityEnrollBinding;
import com.seldevo.android.databinding.ActivityTestWebViewBinding;
import com.seldevo.android.databinding.DialogChangenickBinding;
import com.seldevo.android.databinding.DialogCommentBinding;
import com.seldevo.android.databinding.DialogDeleteVideoBinding;
import com.seldevo.android.databinding.FocusOnFragmentBinding;
import com.seldevo.android.databinding.ForwardingDialogBinding;
import com.seldevo.android.databinding.FragmentNearBinding;
import com.seldevo.android.databinding.FragmentRecommendBinding;
import com.seldevo.android.databinding.LandscapeForwardingDialogBinding;
import com.seldevo.android.databinding.NoticeDialogBinding;

/**
 * What the data binding compiler generates for this app: maps each binding layout to its binding
 * class, and each root tag back to its layout.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 19;

    public DataBinderMapper() {
    }

    /**
     * Builds the binding for a layout whose root is one view. Any id outside the twelve cases
     * returns null, and that includes the 0 that getLayoutId gives for an unknown tag.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_base_web_view:
                return ActivityBaseWebViewBinding.bind(view, bindingComponent);
            case R.layout.activity_enroll:
                return ActivityEnrollBinding.bind(view, bindingComponent);
            case R.layout.activity_test_web_view:
                return ActivityTestWebViewBinding.bind(view, bindingComponent);
            case R.layout.dialog_changenick:
                return DialogChangenickBinding.bind(view, bindingComponent);
            case R.layout.dialog_comment:
                return DialogCommentBinding.bind(view, bindingComponent);
            case R.layout.dialog_delete_video:
                return DialogDeleteVideoBinding.bind(view, bindingComponent);
            // Some layout names do not match their class names. For example, fragment_focus_on
            // maps to FocusOnFragmentBinding and dialog_forwarding maps to
            // ForwardingDialogBinding. When a layout or class is renamed, the case pairs here and
            // in getLayoutId must be kept in step.
            case R.layout.fragment_focus_on:
                return FocusOnFragmentBinding.bind(view, bindingComponent);
            case R.layout.dialog_forwarding:
                return ForwardingDialogBinding.bind(view, bindingComponent);
            case R.layout.fragment_near:
                return FragmentNearBinding.bind(view, bindingComponent);
            case R.layout.fragment_recommend:
                return FragmentRecommendBinding.bind(view, bindingComponent);
            case R.layout.dialog_landscape_forwarding:
                return LandscapeForwardingDialogBinding.bind(view, bindingComponent);
            case R.layout.dialog_notice:
                return NoticeDialogBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, android.view.View[] views, int layoutId) {
        // No binding layout has a merge root, so there is never more than one root view.
        return null;
    }

    /**
     * Tags take the form "layout/<name>_0". For example, "layout/dialog_notice_0" gives
     * R.layout.dialog_notice, while "layout/dialog_notice_1" or an unlisted name gives 0.
     */
    int getLayoutId(String tag) {
        // Without this check, a switch on a null String would throw NullPointerException.
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_base_web_view_0":
                return R.layout.activity_base_web_view;
            case "layout/activity_enroll_0":
                return R.layout.activity_enroll;
            case "layout/activity_test_web_view_0":
                return R.layout.activity_test_web_view;
            case "layout/dialog_changenick_0":
                return R.layout.dialog_changenick;
            case "layout/dialog_comment_0":
                return R.layout.dialog_comment;
            case "layout/dialog_delete_video_0":
                return R.layout.dialog_delete_video;
            case "layout/fragment_focus_on_0":
                return R.layout.fragment_focus_on;
            case "layout/dialog_forwarding_0":
                return R.layout.dialog_forwarding;
            case "layout/fragment_near_0":
                return R.layout.fragment_near;
            case "layout/fragment_recommend_0":
                return R.layout.fragment_recommend;
            case "layout/dialog_landscape_forwarding_0":
                return R.layout.dialog_landscape_forwarding;
            case "layout/dialog_notice_0":
                return R.layout.dialog_notice;
        }
        return 0;
    }

    /**
     * Any id outside 0 to BR.title returns null; for example, -1 gives null. An id inside that
     * range whose slot the static block never fills also gives null.
     */
    String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    /**
     * The holder class loads on the first convertBrIdToString call, and that is when its static
     * block fills the array.
     */
    private static class InnerBrLookup {
        // Indexed by the ids in BR.
        static String[] sKeys = new String[BR.title + 1];

        static {
            // Each BR id has to be at most BR.title, because the array length is BR.title + 1. A
            // larger id would make this static block throw ArrayIndexOutOfBoundsException.
            sKeys[BR._all] = "_all";
            sKeys[BR.content] = "content";
            sKeys[BR.handler] = "handler";
            sKeys[BR.model] = "model";
            sKeys[BR.title] = "title";
        }
    }
}
