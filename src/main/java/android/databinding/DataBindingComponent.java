package android.databinding;

/**
 * The component a data-binding build generates. No binding of this app asks it for an adapter
 * instance, so it has no members.
 */
public interface DataBindingComponent {
}
