/*
 * Shows a full-screen promotional panel whose title, description, image, icon and click target
 * come from companion-object fields. These fields must be set before the view is created, because
 * onCreateView reads them only once. Both clickable views get a PelvoZaClickListener, and either
 * path ends in closePelvoZa. That method removes the fragment tagged "special_ad" through the
 * MainActivity presenter, then tells the presenter's view that the panel closed.
 */
package app.pelvoza

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obroria.vpn.R
import com.obroria.vpn.view.main.MainActivity
import com.bumptech.glide.Glide

class PelvoZaFragment : Fragment() {
    lateinit var views: View
    lateinit var contexts: Context
    /**
     * These fields are shared by every instance, so a value set for one display stays until it is
     * overwritten, and the next display reuses it.
     */
    companion object{
        @JvmField
        var title: String? = null
        @JvmField
        var description: String? = null
        @JvmField
        var imageUrl: String? = null
        @JvmField
        var iconUrl: String? = null
        @JvmField
        var clickUrl: String? = null
        /**
         * Works only when the fragment is attached to a MainActivity. If that activity's presenter
         * is null, nothing is removed and no close callback fires.
         */
        fun closePelvoZa(fragment: PelvoZaFragment){
            val mainActivity = (fragment.activity as MainActivity)
            mainActivity.presenter?.let { presenter ->
                // Remove the special ad; fall back to a state-loss commit if the state is already saved
                val fragmentManager = presenter.activity.supportFragmentManager
                val pelvoZa = fragmentManager.findFragmentByTag("special_ad")
                val transaction = fragmentManager.beginTransaction()
                // When no fragment carries the tag, an empty transaction is still committed and
                // the close callback still runs.
                if (pelvoZa != null) transaction.remove(pelvoZa)
                try {
                    transaction.commit()
                } catch (e: IllegalStateException) {
                    // The failed commit() already used up this transaction, so the removal goes in a new one
                    fragmentManager.beginTransaction().apply { if (pelvoZa != null) remove(pelvoZa) }.commitAllowingStateLoss()
                }
                presenter.view.onPelvoZaClosed()
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        contexts = inflater.context
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        views = inflater.inflate(R.layout.fragment_special_ad, container, false)
        views.findViewById<ImageView>(R.id.pelvoZaCancel).setOnClickListener(PelvoZaClickListener(0,this))
        views.findViewById<View>(R.id.specialClickableView).setOnClickListener(PelvoZaClickListener(1,this))
        // Glide loads asynchronously. A null URL skips the load and leaves whatever the layout
        // already shows.
        imageUrl?.let { Glide.with(contexts).load(it).into(views.findViewById<ImageView>(R.id.specialFullImage)) }
        iconUrl?.let { Glide.with(contexts).load(it).into(views.findViewById<ImageView>(R.id.pelvoZaIcon)) }
        views.findViewById<TextView>(R.id.pelvoZaTitle).text = title
        views.findViewById<TextView>(R.id.pelvoZaDescription).text = description
        return views
    }

    /**
     * An index of 0 means cancel. Any other value opens clickUrl when it is set, then closes.
     */
    class PelvoZaClickListener(private val index: Int,private val fragment: PelvoZaFragment) : View.OnClickListener{

        override fun onClick(view: View?) {
            if(index == 0) closePelvoZa(fragment)
            else {
                clickUrl?.let { fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
                closePelvoZa(fragment)
            }
        }
    }
}
