/*
 * Lets a host activity learn of each tab fragment as it attaches.
 */
package meteor.test.and.grade.internet.connection.speed.listeners;

import androidx.fragment.app.Fragment;

/**
 * The host activity, told by each tab's fragment when it is attached.
 */
public interface FragmentAttachListener {
    void onFragmentAttached(Fragment fragment);
}
