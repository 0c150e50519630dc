/*
 * Shows a screen for saving the number of a caller as a contact: the number arrives in the
 * launching intent's "NotificationCallNumber" extra, fills the number field and is sent to a web
 * search shown in the embedded WebView. The Add button shows a confirmation dialog of the typed
 * name, phonetic name and number. Confirming hands them to the system contacts app through an
 * insert-or-edit intent. Redial opens the dialer with the current field value, and Close finishes
 * the screen.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

public class ContactAddActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //キーボードを見せない
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_contact_add);

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String CallPhoneNumber = getIntent().getStringExtra("NotificationCallNumber");
        WebView webView = findViewById(R.id.web_viewPhoneNumSerch);
        // JavaScript must stay on because the URL given to loadUrl is a javascript: snippet built
        // by createHtml.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, the search page loads inside this WebView instead of being
        // handed to an external browser.
        webView.setWebViewClient(new MyWebViewClient(this));
        webView.loadUrl(createHtml(CallPhoneNumber));

        EditText Create_number = findViewById(R.id.Contact_AddPhoneNumber);
        // The field starts with the caller's number but stays editable; Add, Redial and
        // InsertPhoneBook all read whatever it holds at click time.
        Create_number.setText(CallPhoneNumber);

        EditText first_name = findViewById(R.id.Contact_AddFirstName);
        first_name.setFocusableInTouchMode(true);
        first_name.requestFocus(View.FOCUS_UP);


        ((Button) this.findViewById(R.id.Contact_Add_button_Add)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Fields are looked up again at click time so the dialog shows what the user has
                // typed, not the values set in onCreate.
                EditText contact_Add_FirstName = ContactAddActivity.this.findViewById(R.id.Contact_AddFirstName);
                EditText contact_Add_PhoneticFirstName = ContactAddActivity.this.findViewById(R.id.Contact_AddPhoneticFirstName);
                EditText contact_Add_PhoneNumber = ContactAddActivity.this.findViewById(R.id.Contact_AddPhoneNumber);

                String addFirstName = contact_Add_FirstName.getText().toString();
                String addPhoneticFirstName = contact_Add_PhoneticFirstName.getText().toString();
                String addPhoneNumber = contact_Add_PhoneNumber.getText().toString();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ContactAddActivity.this);
                alertDialogBuilder.setTitle("登録確認");
                alertDialogBuilder.setMessage("名前:" + addFirstName + "\nふりがな:" + addPhoneticFirstName + "\n電話番号:" + addPhoneNumber + "\n\nこの内容で電話帳に登録します。");

                // OK ボタンを追加
                alertDialogBuilder.setPositiveButton("登録",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // InsertPhoneBook reads the fields itself rather than using the
                                // strings captured for the message above.
                                InsertPhoneBook();
                            }
                        });
                // キャンセルボタンを追加
                alertDialogBuilder.setNegativeButton("閉じる",
                        new DialogInterface.OnClickListener() {
                            // An empty handler; the dialog dismisses itself and nothing is saved.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                // AlertDialog の作成・表示
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();


            }
        });
        ((Button) this.findViewById(R.id.Contact_Add_button_Redial)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                EditText contact_Add_PhoneNumber = ContactAddActivity.this.findViewById(R.id.Contact_AddPhoneNumber);
                String addPhoneNumber = contact_Add_PhoneNumber.getText().toString();

                // 電話（ダイアル）アプリ起動
                Uri uri = Uri.parse("tel:" + addPhoneNumber);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                // NEW_TASK starts the dialer in its own task rather than on top of this screen's
                // task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });
        ((Button) this.findViewById(R.id.Contact_Add_button_Close)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The phone number is URI-encoded into the query, e.g. "+81 3" becomes "%2B81%203", so '+'
     * and spaces survive in the search.
     */
    private String createHtml(String phoneNumber) {
        StringBuilder retVal = new StringBuilder();

        // A javascript: URL passed to loadUrl runs as script in the WebView, and assigning
        // location.href then navigates it to the search results.
        retVal.append("javascript:location.href = 'https://www.google.co.jp/search?q=" + Uri.encode(phoneNumber) + "';");
        Log.v("message", retVal.toString());

        return retVal.toString();
    }

    /**
     * Its constructor shows a long toast, so the message appears once when the client is built in
     * onCreate; both overrides only defer to the base class.
     */
    public class MyWebViewClient extends WebViewClient {
        public MyWebViewClient(Context context) {
            Toast.makeText(getApplicationContext(), "しばらくお待ちください", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }


    /**
     * Does not write to the contacts provider itself: ACTION_INSERT_OR_EDIT with the contact item
     * type lets the user create a new contact or add the details to an existing one, with name,
     * phone and phonetic name prefilled. Any exception, such as no app handling the intent, is
     * caught and shown as a failure toast.
     */
    private void InsertPhoneBook() {
        try {
            // 入力値を取り出す
            EditText contact_Add_FirstName = ContactAddActivity.this.findViewById(R.id.Contact_AddFirstName);
            EditText contact_Add_PhoneticFirstName = ContactAddActivity.this.findViewById(R.id.Contact_AddPhoneticFirstName);
            EditText contact_Add_PhoneNumber = ContactAddActivity.this.findViewById(R.id.Contact_AddPhoneNumber);

            String addFirstName = contact_Add_FirstName.getText().toString();
            String addPhoneticFirstName = contact_Add_PhoneticFirstName.getText().toString();
            String addPhoneNumber = contact_Add_PhoneNumber.getText().toString();

            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.NAME, addFirstName);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, addPhoneNumber);
            intent.putExtra(ContactsContract.Intents.Insert.PHONETIC_NAME, addPhoneticFirstName);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "登録に失敗しました", Toast.LENGTH_LONG).show();
        }


    }
}
