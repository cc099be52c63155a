/*
 * Reports readiness and the BindingSource something is bound to.
 */
package unnamed;

public interface Bindable {

    boolean isReady();

    BindingSource getSource();
}
