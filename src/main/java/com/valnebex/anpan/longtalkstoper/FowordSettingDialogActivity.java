/*
 * Edits the mail-forwarding settings (sender address, sender password and recipient address),
 * which are kept in the default SharedPreferences under the "prmFoward..." keys. Save writes the
 * three fields and closes the screen. Test writes them the same way, then sends one mail over SMTP
 * with STARTTLS on a background thread, using the server and port from "pre_smtp_server" and
 * "pre_smtp_port". Close returns RESULT_OK with "SUB_RETUEN_ACTION" set to "cansel" and hands back
 * the incoming "ActionPattern". Progress and errors are reported through toasts posted by
 * displayToastThroughHandler.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class FowordSettingDialogActivity extends Activity {
	private AlertDialog m_dlg;

	private static final int REQUEST_CODE_MAIL_ADDRESS = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The value is not used on this screen; it is only passed back unchanged in the close
		// button's result.
		final String ActionPattern = getIntent().getStringExtra("ActionPattern");
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_custom_foword_setting);

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	
		final EditText fromAddressEdit = findViewById(R.id.editFowardFromAddress);
		final EditText fromPassEdit = findViewById(R.id.editFowardFromPass);
		final EditText toAddressEdit = findViewById(R.id.editFowardToAddress);

		// Each field starts with its stored value, or empty text when the key has never been
		// saved.
		fromAddressEdit.setText(sp.getString("prmFowardFromAddress", ""));
		fromPassEdit.setText(sp.getString("prmFowardFromPass", ""));
		toAddressEdit.setText(sp.getString("prmFowardToAddress", ""));

		Button addButton = findViewById(R.id.Fororddialog_add_button);
	    addButton.setOnClickListener(new android.view.View.OnClickListener() {
		      public void onClick(View v) {
		    	EditText fromAddressEdit = findViewById(R.id.editFowardFromAddress);
		    	EditText fromPassEdit = findViewById(R.id.editFowardFromPass);
		    	EditText toAddressEdit = findViewById(R.id.editFowardToAddress);

		    	SharedPreferences.Editor spEditer = sp.edit();
		    	spEditer.putString("prmFowardFromAddress", fromAddressEdit.getText().toString());
		    	spEditer.putString("prmFowardFromPass", fromPassEdit.getText().toString());
		    	spEditer.putString("prmFowardToAddress", toAddressEdit.getText().toString());

		        // commit writes synchronously, so the values are already stored when finish closes
		        // the screen.
		        spEditer.commit();
		        
		        // ダイアログを閉じる
		        finish();
 	      }
	    });
	    
		Button sendTestButton = findViewById(R.id.Foworddialog_sendtest_button);
	    sendTestButton.setOnClickListener(new android.view.View.OnClickListener() {
		      public void onClick(View v) {
		    	EditText fromAddressEdit = findViewById(R.id.editFowardFromAddress);
		    	EditText fromPassEdit = findViewById(R.id.editFowardFromPass);
		    	EditText toAddressEdit = findViewById(R.id.editFowardToAddress);

		    	SharedPreferences.Editor spEditer = sp.edit();
		    	spEditer.putString("prmFowardFromAddress", fromAddressEdit.getText().toString());
		    	spEditer.putString("prmFowardFromPass", fromPassEdit.getText().toString());
		    	spEditer.putString("prmFowardToAddress", toAddressEdit.getText().toString());

		        // The values must be saved first, because sendmailTest reads them back from
		        // preferences rather than from the fields; edits that were not saved would not be
		        // tested.
		        spEditer.commit();

		        displayToastThroughHandler("テスト開始", getApplicationContext());

		        // sendmailTest returns at once, and the result of the send appears later as a
		        // toast from the mail thread.
		        sendmailTest();
	      }
	    });

	    Button closeButton = findViewById(R.id.whiltelistdialog_close_button);
	    closeButton.setOnClickListener(new android.view.View.OnClickListener() {
	      public void onClick(View v) {
	        Intent data = new Intent();
	        data.putExtra("SUB_RETUEN_ACTION", "cansel");
	        data.putExtra("ActionPattern", ActionPattern);
	        // Close reports RESULT_OK and not RESULT_CANCELED, so the caller has to tell this case
	        // apart by the "SUB_RETUEN_ACTION" extra.
	        setResult(RESULT_OK, data);
	        
	        finish();
	      }
	    });

	}
	
	/**
	 * Sends one test mail from the stored sender to the stored recipient, with the sender also in
	 * CC, on a new thread so the network work stays off the UI thread. Port and server fall back
	 * to their defaults, so only a stored empty string stops them, while an empty account or
	 * password stops the test.
	 */
	public void sendmailTest() {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// create new thread
		Thread thread = new Thread(new Runnable() {
		@Override
		public void run() {
			// The port defaults to 587 and the server to smtp.gmail.com while unset; authenticated
			// STARTTLS is always required, so a server without it gets no login and no password.
			String portNo = sp.getString("pre_smtp_port", "587");
			String smtpAddress = sp.getString("pre_smtp_server", "smtp.gmail.com");
			String accountName = sp.getString("prmFowardFromAddress", "");
			String password = sp.getString("prmFowardFromPass", "");

		    Properties props = new Properties();
		    props.put("mail.smtp.host", smtpAddress);
		    props.put("mail.host", smtpAddress);
		    props.put("mail.smtp.port", portNo);
		    // With auth enabled, connect below logs in with the stored account name and password.
		    props.put("mail.smtp.auth", "true");
		    props.put("mail.smtp.starttls.enable", "true");
		    props.put("mail.smtp.starttls.required", "true");

		    // create new session
		    // A new session each time, so the server and port set in the More tab apply at once.
		    javax.mail.Session session = javax.mail.Session.getInstance(props);
		    session.setDebug(false);

		    // create message
		    MimeMessage message = new MimeMessage(session);
			
			// 設定値が一つでも空の場合は送信テストしない
			if (portNo.equals("")) return;
			if (smtpAddress.equals("")) return;
			if (accountName.equals("")) return;
			if (password.equals("")) return;

			try {
				String subject = "通話時間タイマー:メールテスト";
				message.setSubject(subject, "utf-8");
				// InternetAddress throws AddressException, a subclass of MessagingException, for a
				// malformed address, so a bad address ends in the catch below and its message is
				// shown as a toast.
				message.setFrom(new InternetAddress(sp.getString("prmFowardFromAddress", "")));
			    message.setSender(new InternetAddress(sp.getString("prmFowardFromAddress", "")));

				// TOは転送先、CCは送信元アドレス
				message.setRecipient(Message.RecipientType.TO, new InternetAddress(sp.getString("prmFowardToAddress", "")));
			    // setRecipient replaces earlier recipients of that type, so the message has
			    // exactly one TO and one CC.
			    message.setRecipient(Message.RecipientType.CC, new InternetAddress(sp.getString("prmFowardFromAddress", "")));
				String message_body = "送信テストメール";
				message.setText(message_body, "utf-8");
				
				// transport new message
				Transport tr = session.getTransport("smtp");
				// connect takes the host and port from the session properties; getAllRecipients on
				// the next line returns both TO and CC, so the mail goes to both addresses.
				tr.connect(accountName, password);
				tr.sendMessage(message, message.getAllRecipients());
				tr.close();
				displayToastThroughHandler("テストメールを送信しました", getApplicationContext());
			} catch(MessagingException mex) {
			    String errorMessage = mex.getMessage();
				// Exceptions without a message show a generic Japanese failure text; otherwise the
				// exception's own message is shown to the user as it is.
				if (mex.getMessage() == null) {
					displayToastThroughHandler("メールの送信に失敗しました。", getApplicationContext());
				} else {
					displayToastThroughHandler(errorMessage, getApplicationContext());
				}

			}
		}
		});
		thread.start();
	}

	/**
	 * Posts the toast to the looper of a newly started HandlerThread, so it works the same whether
	 * it is called from a click handler or from the mail thread; each call starts another thread,
	 * and it uses the application context.
	 */
	private void displayToastThroughHandler(final String message, final Context prmContext) {
	    HandlerThread handlerThread = new HandlerThread("TestThread#3");
	    handlerThread.start();
	    Handler handler = new Handler(handlerThread.getLooper());

	    handler.post(new Runnable() {
	        public void run() {
	            Toast.makeText(prmContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
	        }
	    });
	}
}
