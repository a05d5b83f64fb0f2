// Stand-in for the multidex application base class: a plain Application (the host loads every class).
package androidx.multidex;

public class MultiDexApplication extends android.app.Application {
}
