package com.jallatix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cydenia.util.ErrorLogger;

import java.lang.reflect.Method;

/**
 * An activity whose work is done by a content object. The content may come from the core jar, so
 * its methods are reached by name: onCreate(Activity, Bundle) and
 * onActivityResult(Activity, int, int, Intent).
 */
public abstract class AsauBaseActivity extends Activity {

	private Object mContent;

	/**
	 * The content object for the intent's extras.
	 */
	public abstract Object initContent(Bundle bundle);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content is built from the launching intent's extras, which may be null, before its
		// onCreate is called.
		mContent = initContent(getIntent().getExtras());
		// getMethod finds only public methods with exactly these parameter types. A content
		// without one is logged and skipped.
		invokeContent("onCreate", new Class<?>[] { Activity.class, Bundle.class }, this, savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		invokeContent("onActivityResult", new Class<?>[] { Activity.class, int.class, int.class, Intent.class },
				this, requestCode, resultCode, data);
	}

	/**
	 * Any failure, including the content's own exception wrapped in InvocationTargetException, is
	 * logged and not rethrown.
	 */
	private void invokeContent(String methodName, Class<?>[] parameterTypes, Object... args) {
		try {
			Method method = mContent.getClass().getMethod(methodName, parameterTypes);
			method.invoke(mContent, args);
		} catch (Exception e) {
			ErrorLogger.logException(AsauBaseActivity.class, methodName, e);
		}
	}
}
