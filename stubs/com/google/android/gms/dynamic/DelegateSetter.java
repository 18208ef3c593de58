// Stand-in for a part of Google Play services' play-services-base that the deferred-lifecycle helper
// com.google.android.gms.dynamic.DeferredLifecycleHelper calls (play-services-base holds that helper
// too, so it is not added beside the app's own); written from its calls.
package com.google.android.gms.dynamic;

/** Sets the helper's delegate and runs the queued steps against it, in order. */
final class DelegateSetter implements OnDelegateCreatedListener<LifecycleDelegate> {
    final DeferredLifecycleHelper owner;

    DelegateSetter(DeferredLifecycleHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onDelegateCreated(LifecycleDelegate delegate) {
        owner.a = delegate;
        while (owner.c != null && !owner.c.isEmpty()) {
            ((DeferredStep) owner.c.removeFirst()).run(delegate);
        }
        owner.b_3 = null;
    }
}
