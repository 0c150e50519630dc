/*
 * Builds the app's call notifications, looks up a caller's contact name and photo, formats call
 * durations, builds pressed and normal button backgrounds from stored settings, maps stored
 * strings and numbers to typefaces and image scale types, and loads images from a content Uri.
 * Each of the three notification senders puts a fresh NotificationCompat.Builder into the shared
 * builder field, registers its channel on Android 8.0 and later, then posts, and
 * CommonCanselNotification removes a notice by id. The three button builders follow one pattern:
 * with useTmpSettings true they read keys prefixed "tmp_", otherwise the plain keys, and fall back
 * to Constants.defaultValues.
 */
package com.valnebex.anpan.longtalkstoper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.valnebex.anpan.longtalkstoper.incall.CallActivity;
import com.valnebex.anpan.longtalkstoper.incall.CallService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Its only state is builder, which every notification method reassigns before using it, so any
 * instance behaves the same as any other.
 */
public  class CommonOriginalUtili {
    /**
     * Reassigned at the start of each notification method and used only within that call, so no
     * notification's settings carry over to the next one.
     */
    private NotificationCompat.Builder builder;
    /**
     * Posts a status notice titled Message that opens CallActivity when tapped and has one button
     * asking ServiceNotificaionGet to end the call; posting again with the same MessageID replaces
     * the earlier notice.
     */
    public void CommonSendNotification(Context context,String Message,Integer MessageID) {
        Intent mostImportantIntent = new Intent(context, CallActivity.class);
        // CommonSendNotification2 uses the same request code 0 and the same CallActivity intent,
        // so both get one shared PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mostImportantIntent, PendingIntent.FLAG_IMMUTABLE);
        builder = new NotificationCompat.Builder(context, "channel-01");
        builder.setContentIntent(pendingIntent);
        // アイコンを作る
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            builder.setSmallIcon(R.drawable.callingnotification);
        else
            builder.setSmallIcon(R.drawable.callingnotification);
        // タイトル
        builder.setContentTitle(Message);
        // ラージアイコン
        builder.setLargeIcon(null);
        // 通知時間を現在時刻に
        builder.setWhen(System.currentTimeMillis());
        Intent IntenetSreviceNotification = new Intent(context, ServiceNotificaionGet.class);
        IntenetSreviceNotification.putExtra("NotificationCall", true);
        IntenetSreviceNotification.putExtra("ActionCode", 901); //通話終了
        // Request code 901, not the auto hang-up notice's 500: an intent that differs from an
        // existing one only in its extras would match it and carry that one's ActionCode.
        PendingIntent pendingIntentOff = PendingIntent.getService(context, 901, IntenetSreviceNotification, PendingIntent.FLAG_IMMUTABLE);
        builder.setColor(Color.rgb(255,153, 0));                                                //オレンジ
        builder.addAction(0, "通話終了", pendingIntentOff);        //通話終了ボタンを追加
        // The later setPriority call further down replaces this value, because the builder keeps
        // only the last priority set.
        builder.setPriority(Notification.PRIORITY_MIN);
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification methods use channel "channel-01", except CommonSendNotification2's
        // "channel-02". On Android 8.0 and later, whichever call creates a channel first fixes its
        // importance; later calls with the same id only update its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            nManager.createNotificationChannel(channel);
        }
        builder.setPriority(Integer.MIN_VALUE);     //The information on the notification screen is displayed at the bottom.
        Notification notify = builder.build();
        // This is an assignment, not an OR, so FLAG_NO_CLEAR ends up as the only flag; "clear all"
        // leaves the notice, and only CommonCanselNotification with the same MessageID removes it.
        notify.flags = Notification.FLAG_NO_CLEAR;
        nManager.notify(MessageID, notify);
    }

    /**
     * Posts a dismissible notice under MessageID with a fixed title and Message as its expanded
     * body; tapping it opens MainActivity, and its button sends ActionCode 801 to
     * ServiceNotificaionGet.
     */
    public void CommonSendNotificationErrorAutoHungUp(Context context, String Message, Integer MessageID){
        Intent mostImportantIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,mostImportantIntent, PendingIntent.FLAG_IMMUTABLE);
        // Build the notification
        builder = new NotificationCompat.Builder(context,"channel-01");
        builder.setContentIntent(pendingIntent);

        // Use BigTextStyle for a multi-line notification
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.setBigContentTitle("自動終話について");  // Title
        bigText.bigText(Message);  // Main message
        // BigTextStyle shows the whole of Message, however many lines it has, once the notice is
        // expanded.
        builder.setStyle(bigText);

        // Set the small icon for the notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            builder.setSmallIcon(R.drawable.callingnotification);
        else
            builder.setSmallIcon(R.drawable.callingnotification);
        // タイトル
        builder.setContentTitle("自動終話について重要なお知らせ");
        // ラージアイコン
        builder.setLargeIcon(null);
        // 通知時間を現在時刻に
        builder.setWhen(System.currentTimeMillis());
        Intent IntenetSreviceNotification = new Intent(context, ServiceNotificaionGet.class);
        IntenetSreviceNotification.putExtra("NotificationCall", true);
        IntenetSreviceNotification.putExtra("ActionCode", 801);
        // Its own request code; the end-call button to the same service uses 901.
        PendingIntent pendingIntentOff = PendingIntent.getService(context,500,IntenetSreviceNotification, PendingIntent.FLAG_IMMUTABLE);
        builder.setColor(Color.rgb(255,153, 0));                                                //オレンジ
        builder.addAction(0, "通話アプリの変更", pendingIntentOff);        //通話アプリ変更ボタンを追加
        builder.setPriority(Notification.PRIORITY_MIN);
        builder.setAutoCancel(true);
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            nManager.createNotificationChannel(channel);
        }
        builder.setPriority(Integer.MIN_VALUE);     //The information on the notification screen is displayed at the bottom.
        Notification notify = builder.build();
        // Replaces every flag the builder set and keeps FLAG_AUTO_CANCEL, so a tap on the body
        // removes the notice, as setAutoCancel above intends.
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        nManager.notify(MessageID, notify);
    }

    /**
     * Removes the notice posted under MessageID; the notice from CommonSendNotification2 always
     * uses id 203.
     */
    public void CommonCanselNotification(Context context, Integer MessageID){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(MessageID);
    }

    /***********************
     * 電話帳:ContentProviderから電話番号に一致する名前と写真URIを取得する
     * @param telNumber 電話番号
     * @return [0]:名前 [1]:写真URI（無い場合は空文字）
     */
    public String[] CommonGetNameFromContentsProvider(Context activity, String telNumber) {
        Boolean photoisget = false;
        //プレフィクス番号を削除します
        final SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(activity);
        // With prefix "123" and prefix stripping on for contact search, "12309012345678" becomes
        // "09012345678" before the lookup; with an unset prefix or the option off, the number is
        // used unchanged.
        String PreFixString = prefs2.getString("prfPrefixNumber", "");    //デフォルト　空白
        if(!PreFixString.equals("")){
            // 電話帳の検索時にもプレフィクスを外すか（Trueなら外す）
            if (prefs2.getBoolean("prefPrefixContactSearch", true)) {
                // Only a leading prefix is removed; the same digits inside the number stay.
                if (telNumber.startsWith(PreFixString)) telNumber = telNumber.substring(PreFixString.length()); // プレフィクス番号だけ削除
            }
        }

        /*ArrayAdapterクラスを使って結果をArrayAdapterオブジェクトにいれる*/
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
        /*番号から名前を引く（ハイフンを除いて比較）*/
        ContentResolver cr = activity.getContentResolver();
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,"replace(data1,'-','') = ?", new String[]{telNumber}, null);
        // Both slots start empty, so when no row matches the result is {"", ""}.
        String[] returns = new String[2];
        returns[0] = "";
        returns[1] = "";
        if (cursor.moveToFirst()) {
            Uri myUri = null;
            // Rows are read until one has a non-empty display name, and the empty names before it
            // add nothing, so returns[0] ends as the first non-empty name: with rows named "" and
            // "A" the loop stops at the second row and returns "A".
            do {
                returns[0] = returns[0] + cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                adapter.add(returns[0]);
                //photo_uriがnullの場合があるので確認する
                if (cursor.getString(cursor.getColumnIndex("photo_uri")) != null) {
                    myUri = Uri.parse(cursor.getString(cursor.getColumnIndex("photo_uri")));
                    returns[1] = cursor.getString(cursor.getColumnIndex("photo_uri")); //photo_uri を返す
                }
                if (!photoisget && myUri != null) {
                    photoisget = true;
                }

            } while (cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).equals("") && cursor.moveToNext());
        }
            cursor.close();
        return returns;
    }
    /*********************
     * Call開始時刻からの経過時刻を計算
     * @param CallStartTime 通話開始時刻（ミリ秒）
     * @return mm:ss形式の経過時間
     */
    public String CommonTimeInterVal_format(Context context, Long CallStartTime){
        String back = "00:00";
        if(CallStartTime != null &&  CallStartTime > 0 ) {
            long elapsed_time = new Date().getTime() - CallStartTime;
            long lastsec = TimeUnit.SECONDS.convert(elapsed_time, TimeUnit.MILLISECONDS) % 60;
            back = String.valueOf(String.format("%1$02d",  (TimeUnit.MINUTES.convert(elapsed_time, TimeUnit.MILLISECONDS))) + ":" + String.format("%1$02d",  lastsec));
        }
        return back;
    }
    /**
     * Returns the same elapsed milliseconds that CommonTimeInterVal_format formats, or 0 for a
     * null or non-positive start; a start later than the current time gives a negative value.
     */
    public Long CommonTimeInterVal_Long(Context context, Long CallStartTime){               // その時点からの経過時刻を返す
        Long Back = Long.valueOf(0);
        if(CallStartTime != null &&  CallStartTime > 0 ) {
            Back = new Date().getTime() - CallStartTime;
        }
        return Back;
    }
    // テンキーボタンの背景を作成
    public StateListDrawable makeOriginalShapeTenKey(Context context,Boolean useTmpSettings) {
        final SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
        //  通常の設定値と一時設定値(tmp_)の切り替え
        String keyPrefix = "";
        if(useTmpSettings){
            keyPrefix = "tmp_";
        }

        //プッシュ用のボタンを作成
        GradientDrawable gradUnder = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{
                        Color.parseColor(prefs2.getString(keyPrefix + "prfOriginalDialDialKeyButtonBottomPushColor", Constants.defaultValues.KeyButtonBottomPushColor)),            //プッシュ時の下側の色 lightblue
                        Color.parseColor(prefs2.getString(keyPrefix + "prfOriginalDialDialKeyButtonUpeerPuchColor", Constants.defaultValues.KeyButtonUpeerPuchColor)),            //プッシュ時の上側の色 lightblue
                });
        // Both states read the same frame size, frame color and radius keys, so only their
        // gradient colors differ.
        int pushFrameSize = prefs2.getInt(keyPrefix + "prfOriginalDialDialKeyButtonFrameSize", Constants.defaultValues.KeyButtonFrameSize);                                                                         //線のフレームサイズ
        gradUnder.setStroke(pushFrameSize, Color.parseColor(prefs2.getString(keyPrefix + "prfOriginalDialDialKeyButtonFrameCornerColor", Constants.defaultValues.KeyButtonFrameCornerColor)));                                                      //線のフレーム色
        // GradientDrawable takes stroke width and corner radius as pixels, so the same stored
        // value looks smaller on denser screens.
        gradUnder.setCornerRadius(prefs2.getInt(keyPrefix + "prfOriginalDialDialKeyButtonFrameCornerRadius", Constants.defaultValues.KeyButtonFrameCornerRadius));                                                                     //角を丸く　半径

        // 通常時のボタンを作成
        GradientDrawable gradUnderNor = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{
                        // 色はAARRGGBB形式（先頭2桁は透明度）
                        Color.parseColor(prefs2.getString(keyPrefix + "prfOriginalDialDialKeyButtonBottomColor", Constants.defaultValues.KeyButtonBottomColor)),            //下側の色 white
                        Color.parseColor(prefs2.getString(keyPrefix + "prfOriginalDialDialKeyButtonUpeerColor",Constants.defaultValues.KeyButtonUpeerColor)),            //トップ white
                });
        Integer frameSize = prefs2.getInt(keyPrefix + "prfOriginalDialDialKeyButtonFrameSize", Constants.defaultValues.KeyButtonFrameSize);                                                                         //線のフレームサイズ
        gradUnderNor.setStroke(frameSize, Color.parseColor(prefs2.getString(keyPrefix + "prfOriginalDialDialKeyButtonFrameCornerColor", Constants.defaultValues.KeyButtonFrameCornerColor)));                                                      //線のフレーム色
        gradUnderNor.setCornerRadius(prefs2.getInt(keyPrefix + "prfOriginalDialDialKeyButtonFrameCornerRadius", Constants.defaultValues.KeyButtonFrameCornerRadius));                                                                     //角を丸く　半径


        StateListDrawable drawables = new StateListDrawable();        // 各ボタンの状態のデータ（drawable）をまとめてセットする
        int[] state_pressed = {android.R.attr.state_pressed};//プッシュ
        int[] state_default = {-android.R.attr.state_pressed};//デフォルト
        // ボタンのそれぞれの状態データをセット
        drawables.addState(state_pressed, gradUnder);                       //プッシュ
        drawables.addState(state_default, gradUnderNor);                 //通常
        return drawables;
    }
    ///<summary>
        ///Hungボタンの背景を変更
        ///</summary>
    public StateListDrawable makeOriginalShapeHungbutton(Context context,Boolean useTmpSettings) {
        final SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
        //  通常の設定値と一時設定値(tmp_)の切り替え
        String keyPrefix = "";
        if (useTmpSettings) {
            keyPrefix = "tmp_";
        }
        // GradientDrawable をdrawableとして生成

        GradientDrawable gradUnder = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{
                        Color.parseColor(prefs2.getString(keyPrefix + "prfOriginalDialHungUpKeyButtonBottomPushColor", Constants.defaultValues.KeyHungUpButtonBottomPushColor)),            //pink
                        Color.parseColor(prefs2.getString(keyPrefix + "prfOriginalDialHungUpKeyButtonUpeerPuchColor", Constants.defaultValues.KeyHungUpButtonUpeerPushColor)),
                });

        int pushFrameSize = prefs2.getInt(keyPrefix + "prfOriginalDialHungUpKeyButtonFrameSize", Constants.defaultValues.KeyHungUpButtonFrameSize);                                                                         //線のフレームサイズ
        // With no stored value, the pressed frame uses the literal "#AAf5f5f5", while the normal
        // frame below falls back to Constants.defaultValues.KeyHungUpButtonFrameCornerColor, so
        // the two defaults differ in alpha.
        gradUnder.setStroke(pushFrameSize, Color.parseColor(prefs2.getString(keyPrefix + "prfOriginalDialHungUpKeyButtonFrameCornerColor", "#AAf5f5f5")));                                                      //線のフレーム色
        gradUnder.setCornerRadius(prefs2.getInt(keyPrefix + "prfOriginalDialHungUpKeyButtonFrameCornerRadius", Constants.defaultValues.KeyHungUpButtonFrameCornerRadiuds));                                                                     //角を丸く　半径

        // 通常時のボタンを作成
        GradientDrawable gradUnderNor = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{
                        Color.parseColor(prefs2.getString(keyPrefix + "prfOriginalDialHungUpKeyButtonBottomColor", Constants.defaultValues.KeyHungUpButtonBottomColor)),            //下側 red
                        Color.parseColor(prefs2.getString(keyPrefix + "prfOriginalDialHungUpKeyButtonUpeerColor", Constants.defaultValues.KeyHungUpButtonUpeerColor)),            //トップ lightcoral

                });
        int frameSize = prefs2.getInt(keyPrefix + "prfOriginalDialHungUpKeyButtonFrameSize", Constants.defaultValues.KeyHungUpButtonFrameSize);                                                                         //線のフレームサイズ
        gradUnderNor.setStroke(frameSize, Color.parseColor(prefs2.getString(keyPrefix + "prfOriginalDialHungUpKeyButtonFrameCornerColor", Constants.defaultValues.KeyHungUpButtonFrameCornerColor)));                                                      //線のフレーム色
        gradUnderNor.setCornerRadius(prefs2.getInt(keyPrefix + "prfOriginalDialHungUpKeyButtonFrameCornerRadius", Constants.defaultValues.KeyHungUpButtonFrameCornerRadiuds));                                                                     //角を丸く　半径


        StateListDrawable drawables = new StateListDrawable();        // 各ボタンの状態のデータ（drawable）をまとめてセットする
        int[] state_pressed = {android.R.attr.state_pressed};//プッシュ
        int[] state_default = {-android.R.attr.state_pressed};//デフォルト
        // ボタンのそれぞれの状態データをセット
        drawables.addState(state_pressed, gradUnder);                       //プッシュ
        drawables.addState(state_default, gradUnderNor);                 //通常
        return drawables;
    }
    ///<summary>
        ///Answerボタンの背景をProgramから変更
        ///</summary>
    public StateListDrawable makeOriginalShapeAnswerbutton(Context context,Boolean useTmpSettings) {
        final SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
        //  通常の設定値と一時設定値(tmp_)の切り替え
        String keyPrefix = "";
        if (useTmpSettings) {
            keyPrefix = "tmp_";
        }

        // GradientDrawable をdrawableとして生成
        GradientDrawable gradUnder = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{
                        Color.parseColor(prefs2.getString(keyPrefix + "prfOriginalDialAnserKeyButtonBottomPushColor",Constants.defaultValues.KeyAnserButtonBottomPushColor)),            //プッシュ時の下側の色
                        Color.parseColor(prefs2.getString(keyPrefix + "prfOriginalDialAnserKeyButtonUpeerPuchColor",Constants.defaultValues.KeyAnserButtonUpeerPushColor)),            //プッシュ時の上側の色

                });

        int pushFrameSize = prefs2.getInt(keyPrefix + "prfOriginalDialAnserKeyButtonFrameSize", Constants.defaultValues.KeyAnserButtonFrameSize);                                                                         //線のフレームサイズ
        gradUnder.setStroke(pushFrameSize, Color.parseColor(prefs2.getString(keyPrefix + "prfOriginalDialAnserKeyButtonFrameCornerColor", Constants.defaultValues.KeyAnserButtonFrameCornerColor)));                                                      //線のフレーム色
        gradUnder.setCornerRadius(prefs2.getInt(keyPrefix + "prfOriginalDialAnserKeyButtonFrameCornerRadius", Constants.defaultValues.KeyAnserButtonFrameCornerRadiuds));                                                                     //角を丸く　半径

        // 通常時のボタンを作成
        GradientDrawable gradUnderNor = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{
                        Color.parseColor(prefs2.getString(keyPrefix + "prfOriginalDialAnserKeyButtonBottomColor",Constants.defaultValues.KeyAnserButtonBottomColor)),            //下側の色
                        Color.parseColor(prefs2.getString(keyPrefix + "prfOriginalDialAnserKeyButtonUpeerColor",Constants.defaultValues.KeyAnserButtonUpeerColor)),            //トップの色

                });
        int frameSize = prefs2.getInt(keyPrefix + "prfOriginalDialAnserKeyButtonFrameSize", Constants.defaultValues.KeyAnserButtonFrameSize);                                                                         //線のフレームサイズ
        gradUnderNor.setStroke(frameSize, Color.parseColor(prefs2.getString(keyPrefix + "prfOriginalDialAnserKeyButtonFrameCornerColor", Constants.defaultValues.KeyAnserButtonFrameCornerColor)));                                                      //線のフレーム色
        gradUnderNor.setCornerRadius(prefs2.getInt(keyPrefix + "prfOriginalDialAnserKeyButtonFrameCornerRadius", Constants.defaultValues.KeyAnserButtonFrameCornerRadiuds));                                                                     //角を丸く　半径
        StateListDrawable drawables = new StateListDrawable();        // 各ボタンの状態のデータ（drawable）をまとめてセットする
        int[] state_pressed = {android.R.attr.state_pressed};   //プッシュ
        int[] state_default = {-android.R.attr.state_pressed};  //デフォルト
        // ボタンのそれぞれの状態データをセット
        drawables.addState(state_pressed, gradUnder);                       //プッシュ
        drawables.addState(state_default, gradUnderNor);                 //通常
        return drawables;
    }

    /**
     * Maps a stored font name to one of five built-in typefaces; any other name gives
     * Typeface.DEFAULT, and a null name throws NullPointerException, since equals is called on it.
     */
    public Typeface makeTypeFase1(String fontName){
        Typeface newtypeface = Typeface.DEFAULT;
        if(fontName.equals("DEFAULT")){
            newtypeface = Typeface.DEFAULT;
        }else if(fontName.equals("DEFAULT_BOLD")){
            newtypeface = Typeface.DEFAULT_BOLD;
        }else if(fontName.equals("SANS_SERIF")){
            newtypeface = Typeface.SANS_SERIF;
        }else if(fontName.equals("SERIF")){
            newtypeface = Typeface.SERIF;
        }else if(fontName.equals("MONOSPACE")){
            newtypeface  = Typeface.MONOSPACE;
        }
        return newtypeface;
    }
    /**
     * Maps a stored style name to the Typeface style int that goes with makeTypeFase1's result;
     * unknown names give NORMAL, and null throws NullPointerException.
     */
    public int makeTypeFase2(String styleName){
        int tmpint = Typeface.NORMAL;
        if(styleName.equals("NORMAL")){
            tmpint = Typeface.NORMAL;
        }else if(styleName.equals("BOLD")){
            tmpint = Typeface.BOLD;
        }else if(styleName.equals("ITALIC")){
            tmpint = Typeface.ITALIC;
        }else if(styleName.equals("BOLD_ITALIC")){
            tmpint = Typeface.BOLD_ITALIC;
        }
        return tmpint;
    }

    /**
     * Maps the stored scale setting, 0 to 6, to an ImageView.ScaleType; any other number gives
     * CENTER, the same as 0.
     */
    public ImageView.ScaleType mappingScaleType(int ScaleInt){
        ImageView.ScaleType tmpScaleType = ImageView.ScaleType.CENTER;
        switch (ScaleInt){
            case 0:
                tmpScaleType = ImageView.ScaleType.CENTER;                              //そのまま中央
                break;
            case 1:                           //ディフォルト
                tmpScaleType = ImageView.ScaleType.CENTER_CROP;                 //アスペクト比を維持してビューを埋め、中央を切り抜く
                break;
            case 2:
                tmpScaleType = ImageView.ScaleType.CENTER_INSIDE;               //アスペクト比を維持して全体がビューに収まるようにする
                break;
            case 3:
                tmpScaleType = ImageView.ScaleType.FIT_CENTER;                  //アスペクト比を維持して中央に合わせる
                break;
            case 4:
                tmpScaleType = ImageView.ScaleType.FIT_END;                     //アスペクト比を維持して右下に合わせる
                break;
            case 5:
                tmpScaleType = ImageView.ScaleType.FIT_START;                   //アスペクト比を維持して左上に合わせる
                break;
            case 6:
                tmpScaleType = ImageView.ScaleType.FIT_XY;                      //アスペクト比を変更してビュー全体に合わせる
                break;
        }
        return tmpScaleType;
    }
    /**
     * Decodes the image at uri in two passes, size first and then pixels, and returns null if
     * anything throws before the pixel decode finishes.
     */
    public Bitmap commonGetBitmapFromUri(Context contentt, Uri uri) throws IOException {
        Bitmap image = null;
        try
        {
            ContentResolver resolver = contentt.getContentResolver();
            // An unreadable uri makes openInputStream throw, which the catch below absorbs, so the
            // result is null.
            InputStream inputStream = resolver.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode returns no bitmap but fills outWidth and outHeight; it uses up
            // the stream, which is why the stream is reopened below.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            inputStream = resolver.openInputStream(uri);
            // Both sides must exceed 2048: a 4096x3072 image loads at 2048x1536, while a 4096x1024
            // image loads at full size.
            if (options.outWidth > 2048 && options.outHeight > 2048) {
                //縦横とも大きい画像は縮小して読み込む
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                // A sample size of 2 keeps every second pixel in each direction, about a quarter
                // of the memory.
                options2.inSampleSize = 2;
                image = BitmapFactory.decodeStream(inputStream, null, options2);    //縦横1/2に縮小
            }else {
                image = BitmapFactory.decodeStream(inputStream, null, null);
            }
            inputStream.close();
        } catch(Exception e)
        {
            // 失敗時はそれまでに読み込めた結果を返す
        }
        return image;
    }
    // 通知手段２　CallActivity用
    public void CommonSendNotification2(Context context, String Message, Integer MessageID) {

        // Posts a high-importance notice in "channel-02" that can open CallActivity full screen;
        // its title is Message, and its end-call button goes to CallService with the answer action
        // and ActionCode 901.
        Intent mostImportantIntent = new Intent(context, CallActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mostImportantIntent, PendingIntent.FLAG_IMMUTABLE);
        builder = new NotificationCompat.Builder(context,"channel-02");
        builder.setContentIntent(pendingIntent);
        // アイコンを作る
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            builder.setSmallIcon(R.drawable.callingnotification);
        else
            builder.setSmallIcon(R.drawable.callingnotification);
        // タイトル
        builder.setContentTitle(Message);
        // ラージアイコン
        builder.setLargeIcon(null);
        // 通知時間を現在時刻に
        builder.setWhen(System.currentTimeMillis());


        Intent IntenetSreviceNotification = new Intent(context, CallService.class);
        IntenetSreviceNotification.setAction("com.valnebex.anpan.longtalkstoper.answer");
        IntenetSreviceNotification.putExtra("NotificationCall", true);      //呼び出し元がNotificationであると
        IntenetSreviceNotification.putExtra("ActionCode", 901);                     //通話終了
        // Request code 500 matches the auto hang-up notice's, but the target class and action
        // differ, so the two PendingIntents stay separate.
        PendingIntent pendingIntentOff = PendingIntent.getService(context,500,IntenetSreviceNotification, PendingIntent.FLAG_IMMUTABLE);
        builder.setColor(Color.rgb(255,153, 0));                                                //オレンジ
        builder.addAction(0, "通話終了", pendingIntentOff);        //通話終了ボタンを追加

        builder.setPriority(Notification.PRIORITY_HIGH);

        // It has the same request code and intent as the content intent, so it resolves to that
        // same PendingIntent.
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, 0, mostImportantIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = builder.setFullScreenIntent(fullScreenPendingIntent, true).setOngoing(true).build();
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A separate high-importance channel lets this notice pop up while the channel-01
            // notices stay low.
            NotificationChannel channel = new NotificationChannel("channel-02", "Channel Name2", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(false);
            nManager.createNotificationChannel(channel);
        }
        builder.setPriority(Notification.PRIORITY_HIGH);     //Below O the full-screen intent needs high priority.
        // Rebuilt; the notification built above is discarded.
        notification =builder.build();

        // This assignment replaces the flags the builder set, including the ongoing flag from
        // setOngoing, and leaves FLAG_NO_CLEAR.
        notification.flags = Notification.FLAG_NO_CLEAR;
        // Always posted under id 203, whatever MessageID holds, so a repost replaces the previous
        // call notice, and CommonCanselNotification(context, 203) removes it.
        nManager.notify(203, notification);
    }
    /**
     * Turns a leading "+81" into "0", so "+819012345678" becomes "09012345678"; other numbers come
     * back unchanged, and null becomes the empty string.
     */
    public String DeleteJapaneseCode81(String InputChar){
        if(InputChar != null) {
            if (InputChar.length() >= 3 && InputChar.substring(0, 3).equals("+81"))
                InputChar = InputChar.replaceFirst("\\+81", "0");            //先頭の国番号+81を0(ゼロ)に置き換える
            return InputChar;
        }else{
            return "";
        }
    }

}
