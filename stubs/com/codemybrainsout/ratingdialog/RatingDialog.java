/*
 * Stand-in for the rating dialog library: no served version has the API MainActivity.showDialog
 * calls. A dialog with a title, a rating bar and the positive ("not now") button; a rating at or
 * above the threshold opens the store page, a lower one shows the feedback form. Colours are
 * colour resource ids. Views are built in code, so this needs no resources.
 */
package com.codemybrainsout.ratingdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class RatingDialog extends Dialog {

    public interface NotNowListener {
        void onNotNowClick();
    }

    private final Builder builder;
    private NotNowListener notNowListener;

    private RatingDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setTextSize(18);
        title.setTextColor(color(builder.titleTextColor));
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.getProgressDrawable().setColorFilter(color(builder.ratingBarColor), PorterDuff.Mode.SRC_ATOP);
        Button positive = button(builder.positiveButtonText, builder.positiveButtonTextColor);

        EditText feedback = new EditText(context);
        feedback.setHint(builder.formHint);
        Button submit = button(builder.formSubmitText, builder.positiveButtonTextColor);
        Button cancel = button(builder.formCancelText, builder.negativeButtonTextColor);
        View[] form = {feedback, submit, cancel};

        root.addView(title);
        root.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(positive);
        for (View view : form) {
            view.setVisibility(View.GONE);
            root.addView(view);
        }
        setContentView(root);

        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            boolean thresholdCleared = rating >= builder.threshold;
            if (builder.ratingDialogListener != null) {
                builder.ratingDialogListener.onRatingSelected(rating, thresholdCleared);
            }
            if (thresholdCleared) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.playstoreUrl)));
                dismiss();
            } else {
                title.setText(builder.formTitle);
                ratingBar.setVisibility(View.GONE);
                positive.setVisibility(View.GONE);
                for (View view : form) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
        positive.setOnClickListener(view -> {
            dismiss();
            if (notNowListener != null) {
                notNowListener.onNotNowClick();
            }
        });
        submit.setOnClickListener(view -> {
            if (builder.ratingDialogFormListener != null) {
                builder.ratingDialogFormListener.onFormSubmitted(feedback.getText().toString());
            }
            dismiss();
        });
        cancel.setOnClickListener(view -> dismiss());
    }

    private int color(int colorRes) {
        return ContextCompat.getColor(builder.context, colorRes);
    }

    private Button button(String text, int colorRes) {
        Button button = new Button(builder.context);
        button.setText(text);
        button.setTextColor(color(colorRes));
        return button;
    }

    public void setNotNowListener(NotNowListener notNowListener) {
        this.notNowListener = notNowListener;
    }

    public static class Builder {

        public interface RatingDialogListener {
            void onRatingSelected(float rating, boolean thresholdCleared);
        }

        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        private final Context context;
        private float threshold;
        private String title, positiveButtonText, formTitle, formHint, formSubmitText, formCancelText, playstoreUrl;
        private int titleTextColor, positiveButtonTextColor, negativeButtonTextColor, ratingBarColor;
        private RatingDialogListener ratingDialogListener;
        private RatingDialogFormListener ratingDialogFormListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder positiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder positiveButtonTextColor(int positiveButtonTextColor) {
            this.positiveButtonTextColor = positiveButtonTextColor;
            return this;
        }

        public Builder negativeButtonTextColor(int negativeButtonTextColor) {
            this.negativeButtonTextColor = negativeButtonTextColor;
            return this;
        }

        public Builder formTitle(String formTitle) {
            this.formTitle = formTitle;
            return this;
        }

        public Builder formHint(String formHint) {
            this.formHint = formHint;
            return this;
        }

        public Builder formSubmitText(String formSubmitText) {
            this.formSubmitText = formSubmitText;
            return this;
        }

        public Builder formCancelText(String formCancelText) {
            this.formCancelText = formCancelText;
            return this;
        }

        public Builder ratingBarColor(int ratingBarColor) {
            this.ratingBarColor = ratingBarColor;
            return this;
        }

        public Builder playstoreUrl(String playstoreUrl) {
            this.playstoreUrl = playstoreUrl;
            return this;
        }

        public Builder onRatingChanged(RatingDialogListener ratingDialogListener) {
            this.ratingDialogListener = ratingDialogListener;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener ratingDialogFormListener) {
            this.ratingDialogFormListener = ratingDialogFormListener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
