package com.valnebex.anpan.longtalkstoper;

/**
 * Chooses the colour of the cancel button of SendNumberConfirmDialog, stored in
 * prfSendDialogCancelButtonColor. Same screen and colours as SendsilagBtnColorDialogActivity.
 */
public class SendsilagBtnCanselColorDialogActivity extends SendsilagBtnColorDialogActivity {

	static final String PREF_KEY_CANCEL_COLOR = "prfSendDialogCancelButtonColor";
	static final String DEFAULT_CANCEL_COLOR = "#FF9E9E9E";

	@Override
	String prefKey() {
		return PREF_KEY_CANCEL_COLOR;
	}

	@Override
	String titleText() {
		return "発信確認ダイアログのキャンセルボタンの色";
	}
}
