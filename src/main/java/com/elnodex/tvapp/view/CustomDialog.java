/*
 * Shows a modal dialog for a TV remote, built through the nested Builder, which inflates a layout
 * with a title, a message, two optional buttons and left and right arrow icons. The Builder either
 * shows one title and message or pages through a list of CustomData entries. create() hands the
 * Builder to the dialog so onKeyDown can page with the D-pad left and right keys through
 * checkIndex. Enter, D-pad centre and back close the dialog when canCancel is set, first calling
 * the CallBack's next() so the caller can move on. Callers set the callback and canCancel on the
 * returned dialog, after create().
 */
package com.elnodex.tvapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnodex.tvapp.R;
import com.elnodex.tvapp.utils.Logger;

import java.util.List;

public class CustomDialog extends Dialog {

    /**
     * Called before the dialog closes on enter, centre or back, and by the Builder when there is
     * nothing to show; may stay null.
     */
    protected CallBack mCallBack;
    /**
     * Set only by Builder.create(). It stays null for a dialog made with a constructor directly,
     * and then the left and right keys do not page.
     */
    private Builder builder;

    private String TAG = "CustomDialog";
    /**
     * Decides whether enter, D-pad centre and back close the dialog. This is separate from
     * Dialog's cancelable flag, which create() turns off.
     */
    protected boolean canCancel = true;

    /**
     * One page of a paged dialog: the title and message shown together while its index is current.
     */
    public static class CustomData {
        private String title;
        private String message;

        public CustomData(String title, String message) {
            this.title = title;
            this.message = message;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    public CustomDialog setCanCancel(boolean cancel) {
        this.canCancel = cancel;
        return this;
    }

    public CustomDialog setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
        return this;
    }

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Holds the content and button settings, then builds and wires the dialog in create(). It also
     * keeps the paging index and cached views, so it stays tied to the dialog it last created.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private TextView messageView;
        private String positiveButtonText;
        private String negativeButtonText;
        private CustomDialog dialog;
        private View contentView;
        private View layout;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private TextView titleView;
        private List<CustomData> list;
        private ImageView checkLeft;
        private ImageView checkRight;
        /**
         * Index of the page shown from list; changed only through checkIndex, which keeps it
         * inside the list.
         */
        private int listIndex = 0;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A non-null list takes precedence over title and message in setTitleAndMessage.
         */
        public Builder setList(List<CustomData> list) {
            this.list = list;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Sets only the listener. With no positive text set, create() hides the button and never
         * attaches this listener.
         */
        public Builder setPositiveButton(
                DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Inflates the dialog layout with no parent and caches the views that setTitleAndMessage
         * updates, so it must run before that method.
         */
        private void bindInit() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(R.layout.layout_dialog, null);
            titleView = layout.findViewById(R.id.title);
            messageView = layout.findViewById(R.id.message);
            checkRight = layout.findViewById(R.id.check_right);
            checkLeft = layout.findViewById(R.id.check_left);
        }


        public CustomDialog create() {

            // setCancelable(false) stops the base Dialog from closing on an outside touch or back
            // by itself, which leaves closing to onKeyDown.
            dialog = new CustomDialog(context, R.style.CustomDialog);

            dialog.setCancelable(false);
            bindInit();
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Runs before the buttons are wired and before dialog.builder is set; with no list,
            // title or message it dismisses the dialog before create() returns.
            setTitleAndMessage();

            Button positiveButton = layout.findViewById(R.id.positive_button);
            // A button shows only if its text was given. The click listener is attached only when
            // both text and listener are set, and it passes the dialog and BUTTON_POSITIVE as a
            // standard dialog button would.
            if (positiveButtonText != null) {
                positiveButton.setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            positiveButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                positiveButton.setVisibility(View.GONE);
            }

            Button negativeButton = layout.findViewById(R.id.negative_button);
            // Same rule as the positive button, passing BUTTON_NEGATIVE.
            if (negativeButtonText != null) {
                negativeButton.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                negativeButton.setVisibility(View.GONE);
            }
            // Sets the same inflated layout as the content view, replacing what addContentView
            // added.
            dialog.setContentView(layout);
            // Links the dialog back to this builder so onKeyDown can page through list via
            // checkIndex.
            dialog.builder = this;
            return dialog;
        }

        /**
         * Each arrow icon hides at its end of the list. For three entries, index 0 hides the left
         * arrow, index 2 hides the right, and index 1 shows both; a one-entry list hides both. The
         * list must be non-empty, because list.get(listIndex) is read.
         */
        private void setTitleAndMessage() {
            if (list != null) {
                if (listIndex == 0) {
                    checkLeft.setVisibility(View.GONE);
                } else {
                    checkLeft.setVisibility(View.VISIBLE);
                }
                if (listIndex == list.size() - 1) {
                    checkRight.setVisibility(View.GONE);
                } else {
                    checkRight.setVisibility(View.VISIBLE);
                }
                CustomData data = list.get(listIndex);
                titleView.setText(data.title);
                messageView.setText(data.message);
            } else {
                // A null title or message just leaves its view empty, as long as the other is set.
                if (title != null || message != null) {
                    titleView.setText(title);
                    messageView.setText(message);
                } else {
                    // Nothing to show: skip straight to the next step
                    if (dialog.mCallBack != null) {
                        dialog.mCallBack.next();
                    }
                    dialog.dismiss();
                }
            }
        }

        /**
         * Moves by i pages and redraws, and does nothing when list is null. A move past either end
         * is ignored: at index 2 of three entries, i = 1 gives 3, which is not below 3, so the
         * page stays.
         */
        public void checkIndex(int i) {
            int index = listIndex + i;
            if (list != null) {
                if (index >= 0 && index < list.size()) {
                    listIndex = index;
                    setTitleAndMessage();
                }
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Most keys are only logged and then passed to Dialog.onKeyDown. Left and right page the
        // list, and enter, centre and back may close the dialog.
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                Logger.d(TAG, "0--->");
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                Logger.d(TAG, "page down--->");
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_PAGE_UP:
                Logger.d(TAG, "page up--->");
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                Logger.d(TAG, "page down--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                Logger.d(TAG, "voice mute--->");
                break;
            case KeyEvent.KEYCODE_SETTINGS:
                Logger.d(TAG, "setting--->");
                break;
            case KeyEvent.KEYCODE_INFO:
                Logger.d(TAG, "info--->");
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                Logger.d(TAG, "up--->");
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                Logger.d(TAG, "right--->");
                // Pages forward one entry; nothing happens at the last entry or when the dialog
                // has no list.
                if (builder != null) {
                    if (builder.list != null) {
                        builder.checkIndex(1);
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Logger.d(TAG, "down--->");
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                Logger.d(TAG, "left--->");
                if (builder != null) {
                    if (builder.list != null) {
                        builder.checkIndex(-1);
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                Logger.d(TAG, "enter--->");
                // When canCancel is false, the dialog stays open and the key is still passed to
                // super below.
                if (canCancel) {
                    if (mCallBack != null) {
                        mCallBack.next();
                    }
                    dismiss();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                Logger.d(TAG, "voice up--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Logger.d(TAG, "voice down--->");
                break;
            case KeyEvent.KEYCODE_BACK:
                if (canCancel) {
                    if (mCallBack != null) {
                        mCallBack.next();
                    }
                    dismiss();
                }
                // Returns false without calling super, so the base Dialog's own back handling is
                // skipped whether or not the dialog closed.
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Lets the caller continue once the dialog is closed by a key or skipped for lack of content.
     */
    public interface CallBack {
        void next();
    }
}
