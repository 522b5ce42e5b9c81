/*
 * Base for GUI fragments: the subclass supplies the view binding, GUI id, JSON handler and
 * back-press action. The binding lives from onCreateView to onDestroyView. onViewCreated routes
 * back presses to newBackPress and then runs initViews, and onStart makes the view visible.
 */
package com.norvavex.bronline.game.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import org.json.JSONObject

/** A GUI screen shown by GUIManager under its GUI id. */
abstract class BaseISAMPGUIFragment<VB : ViewBinding> : Fragment() {

    private var _binding: VB? = null
    /**
     * Throws NullPointerException before onCreateView and after onDestroyView.
     */
    protected val binding: VB get() = _binding!!

    abstract fun getGuiId(): Int

    abstract fun onPacketIncoming(json: JSONObject?)

    abstract fun getViewBinding(): VB

    abstract fun newBackPress()

    open fun initViews() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = getViewBinding()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so the callback is removed with the view and a recreated
        // view doesn't add a second one; while enabled it takes every back press.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = newBackPress()
        })
        initViews()
    }

    override fun onStart() {
        super.onStart()
        // initViews leaves the view invisible until the screen is started.
        view?.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the destroyed view hierarchy so a fragment that outlives its view doesn't hold it.
        _binding = null
    }

    /** Runs action after a short press animation, ignoring clicks until then. */
    protected fun View.setOnClickListenerWithAnimAndDelay(action: () -> Unit) {
        // Turning off clicks keeps a second tap within the delay from queueing action twice.
        setOnClickListener { view ->
            view.isClickable = false
            // Shrinks to 95% over 75 ms, then grows back over 75 ms, spanning the same 150 ms as
            // the delay.
            view.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(CLICK_DELAY_MS / 2)
                .withEndAction { view.animate().scaleX(1f).scaleY(1f).setDuration(CLICK_DELAY_MS / 2) }
            view.postDelayed({
                view.isClickable = true
                action()
            }, CLICK_DELAY_MS)
        }
    }

    private companion object {
        const val CLICK_DELAY_MS = 150L
        const val PRESSED_SCALE = 0.95f
    }
}
