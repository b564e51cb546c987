/*
 * Replaces the system input method for one EditText with a custom key layout that slides up from
 * the bottom of the activity's content frame. The constructor sets up click, back-key and global
 * focus listeners, so a click or a focus gain calls show(), and a focus loss, the back key or the
 * done button calls hide(). show() adds the keyboard view over the content, then after a delay
 * shrinks the content view by the keyboard height and scrolls the enclosing ScrollView. hide()
 * restores the height and removes the view once its exit animation ends. Every entry point checks
 * the shared shown flag first.
 */
package com.privetor.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.privetor.activity.R;
import com.ralrevel.toc.keyboard.VisibilityListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class VinKeyboardHelper {
    private Activity activity;
    private ViewGroup keyboardContainer;
    private EditText editText;
    private ScrollView scrollView;
    private FrameLayout contentFrame;
    private View contentView;
    /**
     * Layout params of the activity's root content view; resizeToFit and restoreHeight write its
     * height directly and then request a layout.
     */
    private FrameLayout.LayoutParams contentLayoutParams;
    private boolean hasStatusBar = false;
    /**
     * Optional; when it is null, the done button always hides the keyboard.
     */
    private EditTextChecker checker;
    /**
     * True from the moment show() attaches the keyboard until removeKeyboard() runs, which is 300
     * ms after hide(); show, hide, the back key and focus changes all branch on it.
     */
    private boolean shown = false;
    private VisibilityListener visibilityListener;

    /**
     * 点击完成按钮时对EditText的检查
     */
    public interface EditTextChecker {
        /**
         * 返回TRUE则拦截点击事件
         */
        boolean check(EditText editText);
    }

    /**
     * The activity's content view must already be set, because the first child of the content
     * frame is read at the end of this constructor and its params are cast to
     * FrameLayout.LayoutParams.
     */
    public VinKeyboardHelper(Activity activity, EditText editText) {
        ViewParent parent = editText.getParent();
        // Walks up to the nearest ScrollView ancestor; if there is none, scrollView stays null and
        // scrollToKeepVisible only resizes without scrolling.
        while (parent != null && !(parent instanceof ScrollView)) {
            parent = parent.getParent();
        }
        if(parent != null) {
            scrollView = (ScrollView) parent;
        }
        this.editText = editText;
        this.activity = activity;
        hasStatusBar = UiHelper.isStatusBarTransparent(activity);
        keyboardContainer = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_vin_keyboard, null);
        keyboardContainer.findViewById(R.id.tv_kb_done).setOnClickListener(this::onDoneClick);
        // Stops the system input method from opening when the EditText gains focus, so only this
        // keyboard appears.
        setSoftInputShownOnFocus(false);
        this.editText.setOnKeyListener(this::onBackKey);
        this.editText.setOnClickListener(this::onEditClick);

        Keyboard keyboard = new Keyboard(activity, R.xml.vin_keyboard);
        KeyboardView keyboardView = keyboardContainer.findViewById(R.id.keyboard_view);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setEnabled(true);
        keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onPress(int primaryCode) {
                // Delete, paste and the three blocked codes get no key preview popup; every other
                // key shows one.
                if (primaryCode == 81 || primaryCode == -5
                        || primaryCode == 73 || primaryCode == 79 || primaryCode == -10) {
                    keyboardView.setPreviewEnabled(false);
                } else {
                    keyboardView.setPreviewEnabled(true);
                }
            }

            @Override
            public void onRelease(int primaryCode) {

            }

            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                Editable editable = VinKeyboardHelper.this.editText.getText();
                int start = VinKeyboardHelper.this.editText.getSelectionStart();
                switch (primaryCode) {
                // Deletes the one character before the cursor; at position 0 or on empty text
                // nothing happens, and with a selected range only the character before its start
                // is removed.
                case -5:
                    if (editable != null && editable.length() > 0) {
                        if (start > 0) {
                            editable.delete(start - 1, start);
                        }
                    }
                    break;
                // Inserts the first clip item, coerced to text, at the cursor; an empty clipboard
                // or a clip with zero items changes nothing.
                case -10:
                    //粘贴剪贴板内容
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData data = cm.getPrimaryClip();
                    if (data != null) {
                        int num = data.getItemCount();
                        if (num > 0) {
                            CharSequence text = data.getItemAt(0).coerceToText(activity);
                            editable.insert(start, text);
                        }
                    }
                    break;
                //I、O、Q 不输入
                case 73:
                case 79:
                case 81:
                    break;
                // The key code is cast to a char and inserted at the cursor, so every other key
                // code in the layout must be a character value.
                default:
                    editable.insert(start, Character.toString((char) primaryCode));
                    break;
                }
            }

            @Override
            public void onText(CharSequence text) {

            }

            @Override
            public void swipeLeft() {

            }

            @Override
            public void swipeRight() {

            }

            @Override
            public void swipeDown() {

            }

            @Override
            public void swipeUp() {

            }
        });
        //get keys
        List<Keyboard.Key> keyList = keyboardView.getKeyboard().getKeys();
        // Puts the keys with the three blocked codes into their pressed state so they are drawn
        // differently from the usable keys.
        for (Keyboard.Key key : keyList) {
            if (key.codes[0] == 81 || key.codes[0] == 73 || key.codes[0] == 79) {
                key.onPressed();
            }
        }

        // The window's content frame hosts the keyboard view; its first child is the activity's
        // own layout, which gets resized and watched for focus changes.
        contentFrame = activity.findViewById(Window.ID_ANDROID_CONTENT);
        contentView = contentFrame.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalFocusChangeListener(this::onFocusChanged);
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();

    }

    /**
     * If the checker intercepts, the keyboard stays open; otherwise it hides with its exit
     * animation.
     */
    private void onDoneClick(View v) {
        boolean intercept = false;
        if (checker != null) {
            intercept = checker.check(editText);
        }
        if (!intercept) {
            hide();
        }
    }

    /**
     * Reacts only to the release of the back key and consumes it only while the keyboard is shown,
     * so the first back press closes the keyboard and a later one reaches the activity.
     */
    private boolean onBackKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (shown) {
                hide();
                return true;
            }
        }
        return false;
    }

    private void onEditClick(View v) {
        show();
    }

    /**
     * A null new focus is ignored and leaves the keyboard as it is; focus moving onto the EditText
     * opens it, and focus moving to any other view closes it.
     */
    private void onFocusChanged(View oldView, View newView) {
        if (newView == null) {
            return;
        }
        if (newView.equals(editText) && !shown) {
            show();
        } else if (!newView.equals(editText) && shown) {
            hide();
        }
    }

    public void setVisibilityListener(VisibilityListener listener){
        visibilityListener = listener;
    }

    public void show() {
        if (shown) {
            return;
        }

        // Closes the system input method first, in case it is open for this EditText.
        hideSoftInput(activity, editText);

        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(true);
        }

        // The 256 dp height must equal the amount resizeToFit subtracts, or the content and the
        // keyboard would overlap or leave a gap.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                UiHelper.dpToPx(activity, 256.0F)
        );
        params.gravity = Gravity.BOTTOM;
        // addView throws if the view still has a parent, so any parent still holding the keyboard
        // is cleared first.
        ViewGroup parent = (ViewGroup) keyboardContainer.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        contentFrame.addView(keyboardContainer, params);
        shown = true;

        YoYo.with(Techniques.SlideInUp).duration(300L).playOn(keyboardContainer);

        // The scroll runs 200 ms after the container has been added, and it reads the container's
        // laid-out height.
        new Handler().postDelayed(this::scrollToKeepVisible, 200);
    }

    private void scrollToKeepVisible() {
        resizeToFit(activity);

        if (scrollView == null) {
            return;
        }
        int[] location = new int[2];
        editText.getLocationInWindow(location);
        int bottom = location[1] + editText.getHeight();
        Rect rect = new Rect();
        editText.getWindowVisibleDisplayFrame(rect);
        int screenHeight = rect.height();
        //计算出可见屏幕的高度
        int kk = bottom + keyboardContainer.getHeight() - screenHeight;
        //当kk>0（即被键盘遮住了），滑动scrollView，将焦点EditText显示在键盘之上
        if (kk > 0) {
            scrollView.scrollBy(0, kk);
        }
    }

    /**
     * Calls a public method through reflection; getMethod also finds it when it is inherited. If
     * the platform lacks the method, the exception is printed and the EditText keeps its default
     * focus behaviour.
     */
    private void setSoftInputShownOnFocus(boolean show) {
        try {
            Method setShowSoftInputOnFocus = editText.getClass().getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(editText, show);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    public void setChecker(EditTextChecker checker) {
        this.checker = checker;
    }

    /**
     * Returns early when the keyboard is not shown or is already detached; the listener and the
     * content height are restored at once, while the view stays attached through the 300 ms
     * slide-out.
     */
    public void hide() {
        if (!shown) {
            return;
        }
        if (keyboardContainer.getParent() == null) {
            return;
        }
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(false);
        }
        restoreHeight(activity);
        YoYo.with(Techniques.SlideOutDown).duration(300L).playOn(keyboardContainer);
        // The delay equals the animation duration, so the view is removed after it has slid out,
        // and shown stays true until then.
        new Handler().postDelayed(this::removeKeyboard, 300);
    }

    private void removeKeyboard() {
        shown = false;
        contentFrame.removeView(keyboardContainer);
    }

    private void resizeToFit(Context context) {
        int height = getAvailableHeight(context);
        // Example: 2000 px available and 256 dp at a density of 3 (768 px) give the content view a
        // height of 1232 px.
        height -= UiHelper.dpToPx(context, 256.0F);
        contentLayoutParams.height = height;
        contentView.requestLayout();
    }

    private void restoreHeight(Context context) {
        // Sets the measured available height rather than MATCH_PARENT, so the content fills the
        // visible frame again.
        contentLayoutParams.height = getAvailableHeight(context);
        contentView.requestLayout();
    }

    private int getAvailableHeight(Context context) {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        int height = rect.height();
        // When hasStatusBar is set, the status-bar height is added to the visible frame height,
        // e.g. 2000 + 72 = 2072 px.
        if (hasStatusBar) {
            height += UiHelper.getStatusBarHeightFromContext(context);
        }
        return height;
    }

    private void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to hide for the view's window, with no flags.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
