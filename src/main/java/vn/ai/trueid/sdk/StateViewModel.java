/*
 * A base ViewModel holding one observable state. Subclasses write _state, and observers read
 * state, which is the same object typed as read-only LiveData.
 */
package vn.ai.trueid.sdk;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class StateViewModel<State> extends ViewModel {
    public final MutableLiveData<State> _state;
    public final LiveData<State> state;

    public StateViewModel(State initialState) {
        this._state = new MutableLiveData<>(initialState);
        this.state = _state;
    }
}
