/*
 * A view that can be told to reset its own state.
 */
package app.view;

public interface ResettableView extends BaseView{
    void resetState();
}
