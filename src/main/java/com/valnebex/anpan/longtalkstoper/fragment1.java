package com.valnebex.anpan.longtalkstoper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

/**
 * More tab. Every plain setting is a view whose android:tag names its preference key and is bound
 * by bindPreferences. The two default-state radio groups also move the General tab's checkboxes.
 */
public class fragment1 extends Fragment {
    /**
     * Shared by every instance and replaced on each onCreateView. fragment0 reaches this tab's
     * radio groups and ad area through it.
     */
    static View rootView1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        rootView1 = inflater.inflate(R.layout.fragment1, container, false);

        //-------広告の制御（VIPまたはリワード取得から30分以内は非表示）
        if (sp.getBoolean("adDispVipUser", false) || ((MainActivity) getActivity()).getAdintervalMinute() <= 30) {
            ((RelativeLayout) rootView1.findViewById(R.id.adLinerLayoutFragment1)).setVisibility(View.GONE);
        }

        //-------タグにキーを持つ設定項目
        bindPreferences(rootView1, sp);

        //-------起動時の通知・終話の初期状態（General tab のチェックボックスと連動）
        bindBootRadio(sp, R.id.RadioGRPDefaultCheckAlerm, R.id.RadioAlermDelautOn, R.id.RadioAlermDelautOff, "prefAlertBootStatus", R.id.Fragment0_checkUseAlert);
        bindBootRadio(sp, R.id.RadioGRPDefaultCheckTalkFin, R.id.RadioTalkFinDelautOn, R.id.RadioTalkFinDelautOff, "prefFinCallBootStatus", R.id.Fragment0_checkUseHungUP);

        //-------各設定画面を開くボタン
        openOnClick(R.id.Fragment1_button_WhiteList, WhitelistActivity.class, "ActionPattern", "1");
        openOnClick(R.id.Fragment1_button_FamilyList, WhitelistActivity.class, "ActionPattern", "2");
        openOnClick(R.id.Fragment1_button_Vib1, vibOriginalSettingActivity.class, "vibPtn", "1");
        openOnClick(R.id.Fragment1_button_Vib2, vibOriginalSettingActivity.class, "vibPtn", "2");
        openOnClick(R.id.Fragment1_button_Vib3, vibOriginalSettingActivity.class, "vibPtn", "3");
        openOnClick(R.id.Fragment1_button_Vib4, vibOriginalSettingActivity.class, "vibPtn", "4");
        openOnClick(R.id.Fragment1_button_Foword, FowordSettingDialogActivity.class, null, null);

        return rootView1;
    }

    /*
     * 起動時の初期状態のラジオボタン。変更は fragment0 のチェックボックスにも反映する
     */
    private static void bindBootRadio(final SharedPreferences sp, int groupId, final int onId, int offId, final String key, final int checkBoxId) {
        RadioGroup radioGroup = rootView1.findViewById(groupId);
        radioGroup.check(sp.getBoolean(key, true) ? onId : offId);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean isOn = (checkedId == onId);
                sp.edit().putBoolean(key, isOn).commit();
                //---------------------fragment0のチェックボックスも変更------------------------------
                ((CheckBox) fragment0.rootView.findViewById(checkBoxId)).setChecked(isOn);
            }
        });
    }

    /*
     * Binds every view under v whose android:tag is a preference key, restoring it with the
     * layout's own state as the default (so that state must be the code's default) and storing
     * each change at once:
     *   CheckBox   -> boolean
     *   RadioGroup -> int, the index of the checked button (its buttons need ids, or the
     *                 layout's android:checked default is not registered by the group)
     *   EditText   -> with inputType number: int, stored only when the text is a number; a tag
     *                 "str:KEY" keeps such a number as a String, for keys the code reads with
     *                 getString. Any other EditText -> String.
     */
    private static void bindPreferences(View v, final SharedPreferences sp) {
        if (v instanceof ViewGroup && !(v instanceof RadioGroup)) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindPreferences(group.getChildAt(i), sp);
            }
            return;
        }
        if (!(v.getTag() instanceof String)) {
            return;
        }
        final String tag = (String) v.getTag();

        if (v instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) v;
            checkBox.setChecked(sp.getBoolean(tag, checkBox.isChecked()));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    sp.edit().putBoolean(tag, isChecked).commit();
                }
            });

        } else if (v instanceof RadioGroup) {
            final RadioGroup radioGroup = (RadioGroup) v;
            int defaultIndex = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));
            radioGroup.check(radioGroup.getChildAt(sp.getInt(tag, defaultIndex)).getId());
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    sp.edit().putInt(tag, group.indexOfChild(group.findViewById(checkedId))).commit();
                }
            });

        } else if (v instanceof EditText) {
            EditText editText = (EditText) v;
            final boolean isNumber = (editText.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER;
            final boolean isString = !isNumber || tag.startsWith("str:");
            final String key = tag.startsWith("str:") ? tag.substring(4) : tag;
            if (isString) {
                editText.setText(sp.getString(key, editText.getText().toString()));
            } else {
                editText.setText(String.valueOf(sp.getInt(key, Integer.parseInt(editText.getText().toString()))));
            }
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString();
                    int value = 0;
                    if (isNumber) {
                        try {
                            value = Integer.parseInt(text);
                        } catch (NumberFormatException e) {
                            // 空欄や範囲外の入力は保存しない
                            return;
                        }
                        // SimpleService's timer needs a positive period, so below 1 the last value stays.
                        if (key.equals("prfCheckBetween") && value < 1) {
                            return;
                        }
                    }
                    if (isString) {
                        sp.edit().putString(key, text).commit();
                    } else {
                        sp.edit().putInt(key, value).commit();
                    }
                }
            });
        }
    }

    /*
     * ボタン押下で画面を開く（extraKey が null なら extra なし）
     */
    private void openOnClick(int buttonId, final Class<?> activityClass, final String extraKey, final String extraValue) {
        ((Button) rootView1.findViewById(buttonId)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), activityClass);
                if (extraKey != null) {
                    intent.putExtra(extraKey, extraValue);
                }
                startActivity(intent);
            }
        });
    }

}
