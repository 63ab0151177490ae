/*
 * Inflates the chat screen's layout when the activity is created and does nothing else.
 */
package ir.sybevio.root

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class ChatActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_chat)

    }

}
