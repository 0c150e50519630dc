/*
 * Shows one call at a time and is driven entirely by CallManager: onCreate registers the screen,
 * CallManager pushes each state change through updateView, and onDestroy stops the timer and
 * unregisters. updateView sets the labels for every state, then acts only on transitions by
 * comparing the new state with lastStatus, so repeated updates in the same state do not restart
 * the timer or reopen the lock-screen popup. While the call is ACTIVE, a one-second Handler loop
 * on the main looper redraws the elapsed time. A DISCONNECTED update closes the screen.
 */
package com.valnebex.anpan.longtalkstoper.incall

import android.app.Activity
import android.app.KeyguardManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.util.Date

import com.valnebex.anpan.longtalkstoper.CommonOriginalUtili
import com.valnebex.anpan.longtalkstoper.LockDisplayDialPopup
import com.valnebex.anpan.longtalkstoper.R

/**
 * 通話画面。CallManager から受け取った [GsmCall] の番号（連絡先名）、状態、通話時間を表示し、
 * 応答・切断を CallManager に伝えます。
 */
class CallActivity : Activity() {

    private val commonOriginalUtili = CommonOriginalUtili()
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var textViewName: TextView
    private lateinit var textViewPhone: TextView
    private lateinit var textStatus: TextView
    private lateinit var textViewTimer: TextView
    private lateinit var answerButton: ImageView

    /**
     * Null until the first update, so the first RINGING or ACTIVE update counts as a change.
     */
    private var lastStatus: GsmCall.Status? = null
    /**
     * Set on the first ACTIVE and never reset, so a call that leaves ACTIVE and returns keeps
     * counting from its first start.
     */
    private var callStartTime = 0L

    // 通話中は1秒ごとに経過時間を更新する
    private val timerRunnable = object : Runnable {
        override fun run() {
            textViewTimer.text = commonOriginalUtili.CommonTimeInterVal_format(this@CallActivity, callStartTime)
            // Reposts itself, so it runs until removeCallbacks. Leaving ACTIVE and onDestroy both
            // remove it.
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)

        textViewName = findViewById<TextView>(R.id.textViewName)!!
        textViewPhone = findViewById<TextView>(R.id.textViewPhone)!!
        textStatus = findViewById<TextView>(R.id.textSeekStatus)!!
        textViewTimer = findViewById<TextView>(R.id.textViewTimer)!!
        answerButton = findViewById<ImageView>(R.id.answerbutton)!!
        val hungButton = findViewById<ImageView>(R.id.hungbutton)!!

        answerButton.background = commonOriginalUtili.makeOriginalShapeAnswerbutton(this, false)
        hungButton.background = commonOriginalUtili.makeOriginalShapeHungbutton(this, false)

        // 応答
        answerButton.setOnClickListener { CallManager.acceptCall() }
        // 着信拒否・切断
        hungButton.setOnClickListener { CallManager.cancelCall() }

        // Called last, after the views are bound, because registerActivity may call updateView at
        // once with the current call.
        CallManager.registerActivity(this)
    }

    override fun onDestroy() {
        // Removed first, so no tick touches the views after the activity is torn down.
        handler.removeCallbacks(timerRunnable)
        CallManager.unregisterActivity(this)
        super.onDestroy()
    }

    /** CallManager から通話状態が変わるたびに呼ばれます。 */
    fun updateView(gsmCall: GsmCall) {
        // displayName is used as the number; null becomes an empty string.
        val number = gsmCall.displayName.orEmpty()
        // 電話帳に名前があれば名前、なければ番号を表示
        val name = commonOriginalUtili.CommonGetNameFromContentsProvider(applicationContext, number)[0]
        // With a contact name, the name goes on the top line and the number below it. Without one,
        // the number goes on top and the second line is blank.
        textViewName.text = if (name.isEmpty()) number else name
        textViewPhone.text = if (name.isEmpty()) "" else number

        textStatus.text = when (gsmCall.status) {
            GsmCall.Status.CONNECTING -> "接続中..."
            GsmCall.Status.DIALING -> "発信中..."
            GsmCall.Status.RINGING -> "着信中..."
            GsmCall.Status.ACTIVE -> "通話中"
            GsmCall.Status.DISCONNECTED -> "通話終了"
            GsmCall.Status.UNKNOWN -> ""
        }
        // The answer button is shown only while the call is RINGING.
        answerButton.visibility = if (gsmCall.status == GsmCall.Status.RINGING) View.VISIBLE else View.GONE

        if (gsmCall.status != GsmCall.Status.ACTIVE) {
            handler.removeCallbacks(timerRunnable)
        }
        when (gsmCall.status) {
            GsmCall.Status.RINGING -> {
                // ロック中の着信はロック画面上のポップアップで知らせる（着信ごとに一度だけ）
                val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
                // Example: for the sequence RINGING, RINGING, ACTIVE, the popup opens once, on the
                // first RINGING, and only if the keyguard is locked at that moment.
                if (lastStatus != GsmCall.Status.RINGING && keyguardManager.isKeyguardLocked) {
                    startActivity(Intent(this, LockDisplayDialPopup::class.java).putExtra("getPhonenumber", number))
                }
            }
            GsmCall.Status.ACTIVE -> {
                if (lastStatus != GsmCall.Status.ACTIVE) {
                    if (callStartTime == 0L) {
                        callStartTime = Date().time
                    }
                    // Removing before posting ensures only one timer loop runs.
                    handler.removeCallbacks(timerRunnable)
                    handler.post(timerRunnable)
                }
            }
            GsmCall.Status.DISCONNECTED -> {
                // Closes the lock-screen popup if one is open, then closes the call screen.
                LockDisplayDialPopup.instanceLockDisplayDialPopup?.outCallEndActibiti()
                finish()
            }
            else -> {}
        }
        lastStatus = gsmCall.status
    }
}
