package android.databinding;

/**
 * What the data binding compiler generates for this app. The binding layouts use only static
 * binding adapters, so the component has no getters.
 */
public interface DataBindingComponent {
}
