/*
 * Something a Bindable can be bound to.
 */
package unnamed;

public interface BindingSource {
}
