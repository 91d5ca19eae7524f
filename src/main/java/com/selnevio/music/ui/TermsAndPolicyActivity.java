/*
 * Shows either the terms of use or the privacy policy in one scrolling text view, chosen by a
 * string extra on the launching intent. onCreate binds the views first, then sets the toolbar
 * title and fills the content for the chosen type. The terms page ends with a tappable link that
 * launches a new instance of this same activity set to the privacy policy.
 */
package com.selnevio.music.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selnevio.music.R;
import com.selnevio.music.base.BaseActivity;
import com.selnevio.music.util.StatusBarUtil;

public class TermsAndPolicyActivity extends BaseActivity {

	/**
	 * Intent extra key whose value picks the page, matched against TERMS_OF_USE_TYPE and
	 * PRIVACY_POLICY_TYPE.
	 */
	public static final String EXTRA_TERMS_OR_POLICY = "terms_or_policy";
	public static final String TERMS_OF_USE_TYPE = "terms_of_use";
	public static final String PRIVACY_POLICY_TYPE = "privacy_policy";

	private TextView titleView;
	private TextView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_and_policy);

		StatusBarUtil.setupStatusBar(this);

		// Must run before the switch below, which writes to titleView and contentView.
		initViews();

		String type = getIntent().getStringExtra(EXTRA_TERMS_OR_POLICY);
		// A missing or empty extra falls back to the privacy policy; a non-empty value matching
		// neither case leaves the title and content as the layout set them.
		if (TextUtils.isEmpty(type)) {
			type = PRIVACY_POLICY_TYPE;
		}

		switch (type) {
		case TERMS_OF_USE_TYPE:
			titleView.setText(getResources().getString(R.string.text_terms_of_use));
			showTermsOfUse();
			break;
		case PRIVACY_POLICY_TYPE:
			titleView.setText(getResources().getString(R.string.text_privacy_policy));
			showPrivacyPolicy();
			break;
		}
	}

	private void showTermsOfUse() {
		Resources resources = getResources();
		SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();

		// The heading is bold over its full length and is separated from the body by a blank line.
		SpannableString titleForm = new SpannableString(
				resources.getString(R.string.text_terms_of_use));
		titleForm.setSpan(new StyleSpan(Typeface.BOLD), 0, titleForm.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableBuilder.append(titleForm);
		spannableBuilder.append("\n\n");

		// getText keeps any styling spans in these string resources, which getString would drop.
		spannableBuilder.append(resources.getText(R.string.terms_of_use_content_one));
		spannableBuilder.append(resources.getText(R.string.terms_of_use_content_two));
		spannableBuilder.append(resources.getText(R.string.terms_of_use_content_three));
		spannableBuilder.append("\n\n");

		spannableBuilder.append(resources.getString(R.string.more_info));
		SpannableString privacyPolicyForm = new SpannableString(
				resources.getString(R.string.text_privacy_policy));
		// Tapping the link opens a new privacy policy screen on top of this one rather than
		// swapping the text in place.
		ClickableSpan span = new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				startActivity(
						new Intent(TermsAndPolicyActivity.this, TermsAndPolicyActivity.class)
								.putExtra(TermsAndPolicyActivity.EXTRA_TERMS_OR_POLICY,
										PRIVACY_POLICY_TYPE));
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {
				super.updateDrawState(ds);
			}
		};
		privacyPolicyForm.setSpan(span, 0, privacyPolicyForm.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableBuilder.append(privacyPolicyForm);
		spannableBuilder.append(".");

		contentView.setText(spannableBuilder);
		// Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, so
		// the link would not respond.
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void showPrivacyPolicy() {
		// The two resource strings are joined and parsed as HTML, so tags in them render as
		// formatting.
		contentView.setText(Html.fromHtml(buildPrivacyPolicyText()));
	}

	private String buildPrivacyPolicyText() {
		Resources resources = getResources();
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		String txt0_1 = resources.getString(R.string.privacy_0_1);
		String txt = resources.getString(R.string.privacy_txt);
		stringBuilder.append(txt0_1).append(txt);
		return stringBuilder.toString();
	}

	private void initViews() {
		titleView = findViewById(R.id.toolbar_title_name);
		ImageView backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		contentView = findViewById(R.id.tv_terms_and_policy);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
