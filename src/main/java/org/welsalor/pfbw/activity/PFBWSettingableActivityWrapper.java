/*
 * Builds a settings screen out of persisted checkbox inputs under section headers, plus password
 * buttons whose behaviour depends on mock mode. Each checkbox stores its value under its own
 * preference key and falls back to a default. Two listeners link the inputs: the video open-type
 * checkbox shows or hides the old-video checkbox, and the privacy checkboxes log their new value
 * as an event. Password changes run either through a separate activity started for a result, or
 * through chained password-request callbacks in which each step runs only after the previous one
 * reports success.
 */
package org.welsalor.pfbw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.Config;
import org.welsalor.base.activity.settings.BaseSettingableActivityWrapper;
import org.welsalor.base.input.BaseInput;
import org.welsalor.base.input.CheckboxInput;
import org.welsalor.pfbw.R;
import org.welsalor.pfbw.core.PFBWConfig;

public class PFBWSettingableActivityWrapper extends BaseSettingableActivityWrapper {
	private static final int REQUEST_NEW_CALCULATOR_PASSWORD = 107;
	private static final int REQUEST_OLD_PASSWORD_CHANGE_PASSWORD = 104;
	protected static final int REQUEST_OLD_PASSWORD_CHANGE_QUESTION = 106;
	private CheckboxInput mVideoOpenType;
	private CheckboxInput mVideoOpenOld;

	public PFBWSettingableActivityWrapper(Activity activity) {
		super(activity);
	}

	@Override
	protected boolean ignoreRestart() {
		return true;
	}

	/**
	 * Hides the old-video option whenever video opening is turned off, so that option is only
	 * offered while its parent checkbox is checked; both fields must already be created by
	 * createAllInput.
	 */
	protected void onVideoOpenTypeChanged() {
		if (mVideoOpenType.getValue()) {
			mVideoOpenOld.show();
		} else {
			mVideoOpenOld.hide();
		}
	}
	
	@Override
	protected void createAllInput() {
		// Subclasses add their own inputs through createBasicInput and createPrivacyInput, which
		// run right after the matching header so the extra inputs land in that section.
		newHeader(R.string.basic_setting);
		createBasicInput();

		newHeader(R.string.file_open_type);
		mVideoOpenType = createCheckboxInput(R.string.file_open_type_video);
		mVideoOpenType.setPreferValueKey("setting_file_open_video");
		mVideoOpenType.setDefaultValue(true);
		mVideoOpenType.addValueChangedListener(new BaseInput.OnValueChangedListener() {
			@Override
			public void onChanged(BaseInput input, Object oldValue,
					Object newValue) {
				onVideoOpenTypeChanged();
			}
		});
		// Defaults to false, so the old video opener is used only after the user opts in.
		mVideoOpenOld = createCheckboxInput(R.string.file_open_use_old_video);
		mVideoOpenOld.setPreferValueKey("setting_file_open_video_old");
		mVideoOpenOld.setDefaultValue(false);
		CheckboxInput imageInput = createCheckboxInput(R.string.file_open_type_image);
		imageInput.setPreferValueKey("setting_file_open_image");
		imageInput.setDefaultValue(true);
		CheckboxInput bookInput = createCheckboxInput(R.string.file_open_type_book);
		bookInput.setPreferValueKey("setting_file_open_book");
		bookInput.setDefaultValue(true);

		newHeader(R.string.privacy_setting);
		final CheckboxInput bkQuitInput = createCheckboxInput(R.string.background_exit);
		bkQuitInput.setPreferValueKey("setting_quit_background");
		bkQuitInput.setDefaultValue(false);
		bkQuitInput.addValueChangedListener(new BaseInput.OnValueChangedListener() {
			@Override
			public void onChanged(BaseInput input, Object oldValue,
					Object newValue) {
				ActivityHelper.me().logEvent("quit_background", "result", bkQuitInput.getValue() ? "yes" : "no");
			}
		});
		
		// In mock mode the weak-password checkbox is never created, so its preference keeps
		// whatever value it already had.
		if( !PFBWConfig.me().isMockMode() ) {
			final CheckboxInput weakInput = createCheckboxInput(R.string.private_weak);
			weakInput.setPreferValueKey("setting_private_weak");
			weakInput.setDefaultValue(false);
			weakInput.addValueChangedListener(new BaseInput.OnValueChangedListener() {
				@Override
				public void onChanged(BaseInput input, Object oldValue,
						Object newValue) {
					ActivityHelper.me().logEvent("enable_weak_password", "result", weakInput.getValue() ? "yes" : "no");
				}
			});
		}
		createPrivacyInput();
		
		if( PFBWConfig.me().isMockMode() ) {
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityHelper.me().logEvent("change_password");
					
					// Both extras ask the change-password screen to set a new password from
					// scratch and to accept digits only; the result comes back in onActivityResult
					// under REQUEST_NEW_CALCULATOR_PASSWORD.
					Intent intent = new Intent(getActivity(), ActivityHelper.me().getChangePasswordActivityClass());
					intent.putExtra("_init_", true);
					intent.putExtra("_must_be_number_", true);
					getActivity().startActivityForResult(intent, REQUEST_NEW_CALCULATOR_PASSWORD);
				}
			};
			createButtonInput(R.string.change_calculator_password, listener);

		} else {
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityHelper.me().logEvent("change_password");
					
					// With no password yet, the user goes straight to setting one; the login flag
					// is cleared only when the callback reports success.
					if (!Config.me().isPasswordSet()) {
						requestSetPassword(isRight -> {
							if (isRight) {
								Config.me().setLogin(false);
								toastShort(R.string.set_password_success);
							}
						});
					} else {
						// When setting_login_on_open is true, the old password is not asked for
						// and the new-password prompt opens directly.
						if( Config.me().getBoolean("setting_login_on_open") ) {
							requestSetPassword(isRight -> {
								if (isRight) {
									Config.me().setLogin(false);
									toastShort(R.string.change_password_success);
								}
							});
						} else {
							// The old password must be confirmed before a new one can be set
							toastShort(R.string.request_old_password);
							requestInputPassword(false, true, isRight -> {
								if (isRight) {
									requestSetPassword(isRight2 -> {
										if (isRight2) {
											Config.me().setLogin(false);
											toastShort(R.string.change_password_success);
										}
									});
								}
							});
						}
					}
				}
			};
			// The label is picked once, when the inputs are built, from whether a password exists
			// at that moment.
			createButtonInput(!Config.me().isPasswordSet() ? R.string.set_password : R.string.change_password, listener);
		}
		// Shown only outside mock mode and only when a password already exists; the
		// security-question screen opens only after the current password is entered correctly.
		if((!PFBWConfig.me().isMockMode()) && Config.me().isPasswordSet()) {
			View.OnClickListener listener = (view) -> {
				requestInputPassword(false, (isRight) -> {
					if (isRight) {
						getActivity().startActivity(new Intent(getActivity(), ActivityHelper.me().getChangeSecurityQuestionActivityClass()));
					}
				});
			};
			createButtonInput(R.string.change_security_question, listener);
		}
	}
	
	protected void createBasicInput() {
		
	}
	protected void createPrivacyInput() {
		
	}
	protected void createOtherInput() {
		
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Applies the video-option visibility for the value loaded at creation, since the listener
		// above responds to later changes.
		onVideoOpenTypeChanged();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful calculator-password result shows a toast here; every other request
		// code is left to the superclass.
		if (requestCode == REQUEST_NEW_CALCULATOR_PASSWORD && resultCode == Activity.RESULT_OK) {
			toastShort(R.string.change_password_success);
		}
	}
}
