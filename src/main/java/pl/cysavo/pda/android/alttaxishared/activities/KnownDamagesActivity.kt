/*
 * Shows a list of known vehicle damages passed in through the launching intent, hands it to a
 * recycler fragment with its scrolling turned off, and overlays numbered markers on a frame at
 * spots picked by each damage's vehicle element. Marker placement needs the frame's measured size,
 * so it waits for a global layout pass and then removes its own listener. A delayed post scrolls
 * the outer scroll view back to the top. Launcher.start builds the intent with the extra that
 * setupContent reads back.
 */
package pl.cysavo.pda.android.alttaxishared.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.core.view.children
import app.async2.DelayedRunner
import databinding.FrameScrollBinding
import app.res.StringIds
import app.res.ViewIds
import display.DensityUtils
import app.rental.ui2.RentStateController
import pl.cysavo.pda.android.alttaxishared.data.KnownDamage
import pl.cysavo.pda.android.alttaxishared.data.KnownDamageList
import pl.cysavo.pda.android.alttaxishared.fragments.KnownDamageRecyclerFragment
import pl.cysavo.pda.android.alttaxishared.views.NumberTextView
import pl.cysavo.tools.ui.ProgressLayout

class KnownDamagesActivity: BaseTaxiActivity() {

    private var _binding: FrameScrollBinding? = null
    private val binding get() = _binding!!
    private lateinit var knownDamageList: KnownDamageList
    private lateinit var observer: ViewTreeObserver.OnGlobalLayoutListener

    override fun getProgressLayout(): ProgressLayout = binding.progressLayout
    override fun getLoadingParent(): FrameLayout? = null
    override fun createRentController(): RentStateController? = null
    override fun requiresLocation(): Boolean = false
    override fun hasRecData(): Boolean = false

    override fun setupContent(bundle: Bundle?) {
        super.setupContent(bundle)
        _binding = FrameScrollBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbarNoDrawer(
            ViewIds.cd,
            getString(StringIds.U5),
            null,
            primaryIconRes,
            true,
            null,
            { onBackPressed() }
        )

        val bundle = intent.extras
        // The extra is cast to a non-null ArrayList, so launching without "KNOWN_DAMAGES_KEY"
        // throws; Launcher.start always supplies it.
        val list = bundle?.getSerializable("KNOWN_DAMAGES_KEY") as java.util.ArrayList<KnownDamage>
        knownDamageList = KnownDamageList(list)
        // The fragment is looked up in the inflated layout, and the non-null cast requires it to
        // be there under ViewIds.m5.
        val frag = supportFragmentManager.findFragmentById(ViewIds.m5) as KnownDamageRecyclerFragment
        frag.setScrollEnabled(false)
        frag.setItems(knownDamageList)

        // positionMarker reads measuredWidth and measuredHeight, which are zero before the first
        // layout, so marker placement is deferred to the first global layout callback.
        observer = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // After 300 ms the activity's scrollView is moved back to the top.
                DelayedRunner.postDelayedHandler({
                    binding.scrollView.fullScroll(View.FOCUS_UP)
                }, 300L)

                populateDamageMarkers(knownDamageList)
                // Removing the listener makes this block run once; left attached, it would run
                // again on every layout pass, including those caused by adding markers.
                binding.frame.viewTreeObserver.removeOnGlobalLayoutListener(observer)
            }
        }
        binding.frame.viewTreeObserver.addOnGlobalLayoutListener(observer)
    }

    private fun populateDamageMarkers(list: KnownDamageList) {
        // Remove previously added damage markers
        val views = binding.frame.children.filter { it is NumberTextView }
        for (view in views) {
            binding.frame.removeView(view)
        }
        // Add new markers
        for (dmg in list) {
            val marker = NumberTextView(this)
            // The marker is added before positioning because positionMarker casts layoutParams to
            // FrameLayout.LayoutParams, which the frame assigns as defaults in addView.
            binding.frame.addView(marker)
            positionMarker(marker, dmg)
            marker.setCount(dmg.index)
        }
    }

    private fun positionMarker(marker: NumberTextView, dmg: KnownDamage) {
        val lp = marker.layoutParams as FrameLayout.LayoutParams
        // Each marker is a 32 dp square converted to pixels.
        lp.width = DensityUtils.dpToPx(32F, this).toInt()
        lp.height = lp.width

        // An element that matches no branch keeps 0.0 and 0.0, so its marker is centred on the
        // frame's top-start corner and sits partly outside it.
        var percentTop = 0.0
        var percentStart = 0.0

        if (dmg.vehicle_element == KnownDamage.VehicleElementTypes.Front.value) {
            percentTop = 0.05; percentStart = 0.50
        }
        else if (dmg.vehicle_element == KnownDamage.VehicleElementTypes.LeftFront.value) {
            percentTop = 0.07; percentStart = 0.15
        }
        else if (dmg.vehicle_element == KnownDamage.VehicleElementTypes.RightFront.value) {
            percentTop = 0.07; percentStart = 0.85
        }
        else if (dmg.vehicle_element == KnownDamage.VehicleElementTypes.LeftSide.value) {
            percentTop = 0.50; percentStart = 0.10
        }
        else if (dmg.vehicle_element == KnownDamage.VehicleElementTypes.RightSide.value) {
            percentTop = 0.50; percentStart = 0.90
        }
        else if (dmg.vehicle_element == KnownDamage.VehicleElementTypes.Rear.value) {
            percentTop = 0.97; percentStart = 0.50
        }
        else if (dmg.vehicle_element == KnownDamage.VehicleElementTypes.LeftRear.value) {
            percentTop = 0.95; percentStart = 0.15
        }
        else if (dmg.vehicle_element == KnownDamage.VehicleElementTypes.RightRear.value) {
            percentTop = 0.95; percentStart = 0.85
        }
        else if (dmg.vehicle_element == KnownDamage.VehicleElementTypes.Interior.value) {
            percentTop = 0.38; percentStart = 0.50
        }
        else if (dmg.vehicle_element == KnownDamage.VehicleElementTypes.Roof.value) {
            percentTop = 0.53; percentStart = 0.50
        }
        else if (dmg.vehicle_element == KnownDamage.VehicleElementTypes.LeftFrontWheel.value) {
            percentTop = 0.20; percentStart = 0.10
        }
        else if (dmg.vehicle_element == KnownDamage.VehicleElementTypes.RightFrontWheel.value){
            percentTop = 0.20; percentStart = 0.90
        }
        else if (dmg.vehicle_element == KnownDamage.VehicleElementTypes.LeftRearWheel.value){
            percentTop = 0.80; percentStart = 0.10
        }
        else if (dmg.vehicle_element == KnownDamage.VehicleElementTypes.RightRearWheel.value){
            percentTop = 0.80; percentStart = 0.90
        }
        else if (dmg.vehicle_element == KnownDamage.VehicleElementTypes.Chassis.value) {
            percentTop = 0.60; percentStart = 0.50
        }

        // The margins centre the marker on the chosen fraction of the frame: for a 400 px wide
        // frame, percentStart 0.85 and a 64 px marker, the start margin is 340 − 32 = 308 px.
        lp.setMarginStart((binding.frame.measuredWidth * percentStart).toInt() - (lp.width / 2))
        lp.topMargin = (binding.frame.measuredHeight * percentTop).toInt() - (lp.height / 2)
        // Assigning layoutParams again requests a layout so the new margins take effect.
        marker.layoutParams = lp
    }

    companion object Launcher {

        /**
         * Puts the list under the same key that setupContent reads.
         */
        fun start(context: Context, knownDamageList: KnownDamageList) {
            val intent = Intent(context, KnownDamagesActivity::class.java)
            intent.putExtra("KNOWN_DAMAGES_KEY", knownDamageList)
            context.startActivity(intent)
        }
    }
}
