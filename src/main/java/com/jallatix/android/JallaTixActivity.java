package com.jallatix.android;

import android.os.Bundle;

import com.cydenia.util.ErrorLogger;

public class JallaTixActivity extends AsauBaseActivity{
	@Override
	public Object initContent(Bundle bundle) {
		// When the external class can be loaded, content comes from it; any failure there is
		// logged and falls through to the bundled JallaTixActivityContent.
		if (AsauLoadConfiguer.getInstance(this).canLoad()) {
			try {
				return AsauClass
						.getInstance(JallaTixActivity.this).getExternalClass(
								"com.jallatix.android.JallaTixActivityContent")
						.newInstance(new Class[] { Bundle.class }, new Object[] { bundle });
			} catch (Exception e) {
				ErrorLogger.logError(JallaTixActivity.this.getClass(), e);
			}
		}
		return new JallaTixActivityContent(bundle);
	}
}
