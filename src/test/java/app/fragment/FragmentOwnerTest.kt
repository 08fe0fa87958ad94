/*
 * Starts a FragmentActivity through its full lifecycle, adds the fragment that an anonymous
 * FragmentOwner returns, and checks that the fragment reaches RESUMED, so getAssociatedFragment
 * can hand back one stored instance usable in a transaction.
 */
package app.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FragmentOwnerTest {
  @Test
  fun handsOnTheFragmentThatItsActivityShows() {
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val owner = object : FragmentOwner {
      val fragment = Fragment()
      override fun getAssociatedFragment(): Fragment = fragment
    }
    // commitNow runs the transaction at once, so the fragment's state can be read right after.
    activity.supportFragmentManager.beginTransaction().add(owner.associatedFragment, "note").commitNow()
    assertEquals(Lifecycle.State.RESUMED, activity.supportFragmentManager.findFragmentByTag("note")!!.lifecycle.currentState)
  }
}
