/*
 * Opens TermsAndPolicyActivity with each terms_or_policy value and checks the title and body it
 * shows, the in-text link from the terms to the privacy policy, and the back button. open() builds
 * the intent with the extra and runs the activity through setup.
 */
package com.selnevio.music.ui;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.selnevio.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TermsAndPolicyActivityTest {

    private static TermsAndPolicyActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TermsAndPolicyActivity.class)
                .putExtra("terms_or_policy", type);
        return Robolectric.buildActivity(TermsAndPolicyActivity.class, intent).setup().get();
    }

    @Test
    public void termsLinkToThePrivacyPolicy() {
        TermsAndPolicyActivity terms = open("terms_of_use");
        assertEquals("Terms of Use", ((TextView) terms.findViewById(R.id.toolbar_title_name)).getText().toString());
        TextView content = terms.findViewById(R.id.tv_terms_and_policy);
        assertTrue(content.getText().toString().contains(terms.getString(R.string.terms_of_use_content_one)));

        // The first clickable span in the terms text links to the privacy policy; it is called
        // directly instead of through a touch on the text.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[0].onClick(content);
        Intent next = shadowOf(terms).getNextStartedActivity();
        assertEquals("privacy_policy", next.getStringExtra("terms_or_policy"));

        TermsAndPolicyActivity privacy = open("privacy_policy");
        assertEquals("Privacy Policy", ((TextView) privacy.findViewById(R.id.toolbar_title_name)).getText().toString());
        assertTrue(((TextView) privacy.findViewById(R.id.tv_terms_and_policy)).getText().toString()
                .contains("do not sell personal data"));
        // btn_back finishes the activity.
        privacy.findViewById(R.id.btn_back).performClick();
        assertTrue(privacy.isFinishing());
    }
}
