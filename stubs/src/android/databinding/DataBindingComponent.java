// Stand-in for android.databinding.DataBindingComponent, which the data binding compiler
// generates into the app. This app has no instance binding adapters, so it has no members.
package android.databinding;

public interface DataBindingComponent {
}
