// Stand-in for React Native's CallbackImpl (com.facebook.react.bridge), the Callback that JS hands to a
// module. Stand-in only: it records what the module answered (args, null until invoked), so a run can read
// it. As in React Native, it may be invoked once only.
package com.facebook.react.bridge;

public class CallbackImpl implements Callback {
    public Object[] args;

    @Override
    public void invoke(Object... args) {
        if (this.args != null) {
            throw new RuntimeException("Illegal callback invocation from native module. This callback type only permits a single invocation from native code.");
        }
        this.args = args;
    }
}
