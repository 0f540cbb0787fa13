// Stand-in for the data-binding runtime: DataBindingComponent, the (normally generated) holder of binding-adapter instances; this app's adapters are all static.
package android.databinding;

public interface DataBindingComponent {
}
