/*
 * Shows an inflated invite button layout with a title taken from XML attributes, and can switch
 * that layout into its unlocked look. The one- and two-argument constructors pass null attrs or 0
 * on to the three-argument one, so inflation and attribute reading happen exactly once per
 * instance. After that, visibleUnlock is the only code that changes state.
 */
package com.app.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixdania.R

class FriendButtonView : ConstraintLayout {

    /**
     * Only visibleUnlock sets this, and only ever to true; nothing here resets it.
     */
    var isUnlock = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.friend_button_view, this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FriendButtonView)

        // Index 0 of the FriendButtonView styleable holds the button title
        val textView = findViewById<AppCompatTextView>(R.id.textView)
        textView.text = typedArray.getString(0)

        typedArray.recycle()
    }

    fun visibleUnlock() {
        isUnlock = true
        val unlockTextView = findViewById<AppCompatTextView>(R.id.unlockTextView)
        unlockTextView.visibility = View.VISIBLE

        val unlockImageView = findViewById<AppCompatImageView>(R.id.unlockImageView)
        unlockImageView.setImageResource(R.drawable.ic_unlock)
    }
}
