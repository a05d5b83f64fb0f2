// Stand-in for the multidex application base class: a plain Application (the host loads every class).
package d.p;

public class b extends android.app.Application {
}
