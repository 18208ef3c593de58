/*
 * Defers lifecycle calls until a LifecycleDelegate exists. Each forwarding method either calls the
 * delegate directly or, while it is null, wraps the call in a step object, appends it to a queue
 * and asks the subclass's createDelegate for a delegate, passing the listener held in the final
 * field. State bundles from those deferred calls are merged into one saved bundle. Teardown calls
 * made before a delegate arrives trim queued steps by their state number instead, and onCreateView
 * falls back to a Google Play Services error view while no delegate exists.
 */
package com.google.android.gms.dynamic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.internal.ConnectionErrorMessages;

import java.util.LinkedList;

public abstract class DeferredLifecycleHelper {

    LifecycleDelegate a;
    Bundle b_3;
    /**
     * Created on the first deferred call; steps are appended in call order.
     */
    LinkedList c;
    private final OnDelegateCreatedListener d_3 = new DelegateSetter(this);

    // Drops queued actions from the end while their state is at or beyond the given one.
    private void dropStepsFrom(int state) {
        // Only the tail is trimmed, and trimming stops at the first lower state: with queued
        // states 2, 1, 5 and a threshold of 2, the 5 is removed and 2, 1 remain.
        while(!this.c.isEmpty() && ((DeferredStep)this.c.getLast()).getState() >= state) {
            this.c.removeLast();
        }

    }

    // Runs the action at once if the delegate exists, otherwise queues it and requests the delegate.
    private void runOrQueue(Bundle bundle, DeferredStep step) {
        if(this.a != null) {
            step.run(this.a);
        } else {
            if(this.c == null) {
                this.c = new LinkedList();
            }

            this.c.add(step);
            // The first bundle is cloned, so later putAll calls leave the caller's bundle as it
            // was. Later bundles merge in, and a repeated key takes the newest value.
            if(bundle != null) {
                if(this.b_3 == null) {
                    this.b_3 = (Bundle)bundle.clone();
                } else {
                    this.b_3.putAll(bundle);
                }
            }

            // createDelegate is asked again on every deferred call, not only on the first.
            this.createDelegate(this.d_3);
        }

    }

    public static void showGooglePlayUnavailableMessage(FrameLayout framelayout) {
        Context context = framelayout.getContext();
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        String s = ConnectionErrorMessages.getErrorMessage(context, errorCode);
        String s1 = ConnectionErrorMessages.getErrorDialogButtonMessage(context, errorCode);
        LinearLayout linearlayout = new LinearLayout(framelayout.getContext());
        // Orientation 1 stacks the text above the optional button, and -2 means wrap-content.
        linearlayout.setOrientation(1);
        linearlayout.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        framelayout.addView(linearlayout);
        TextView textView = new TextView(framelayout.getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        textView.setText(s);
        linearlayout.addView(textView);
        // The button is added only when a label exists for the error code; its click listener gets
        // the same context and code.
        if(s1 != null) {
            Button button = new Button(context);
            button.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
            button.setText(s1);
            linearlayout.addView(button);
            button.setOnClickListener(new InstallClickListener(context, errorCode));
        }

    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        FrameLayout framelayout = new FrameLayout(layoutinflater.getContext());
        this.runOrQueue(bundle, new CreateViewStep(this, framelayout, layoutinflater, viewgroup, bundle));
        // Checked after runOrQueue, so a delegate present by then suppresses the error view.
        if(this.a == null) {
            this.handleGooglePlayUnavailable(framelayout);
        }

        return framelayout;
    }

    public LifecycleDelegate getDelegate() {
        return this.a;
    }

    public void onInflate(Activity activity, Bundle bundle, Bundle bundle1) {
        this.runOrQueue(bundle1, new InflateStep(this, activity, bundle, bundle1));
    }

    public void onCreate(Bundle bundle) {
        this.runOrQueue(bundle, new CreateStep(this, bundle));
    }

    protected void handleGooglePlayUnavailable(FrameLayout framelayout) {
        showGooglePlayUnavailableMessage(framelayout);
    }

    protected abstract void createDelegate(OnDelegateCreatedListener listener);

    public void onStart() {
        this.runOrQueue((Bundle)null, new StartStep(this));
    }

    public void onSaveInstanceState(Bundle bundle) {
        if(this.a != null) {
            this.a.onSaveInstanceState(bundle);
        } else if(this.b_3 != null) {
            bundle.putAll(this.b_3);
        }

    }

    /**
     * With no delegate, this trims queued entries at or above 5 instead of calling through.
     * onDestroyView and onDestroy do the same with 2 and 1.
     */
    public void onPause() {
        if(this.a != null) {
            this.a.onPause();
        } else {
            this.dropStepsFrom(5);
        }

    }

    public void onDestroyView() {
        if(this.a != null) {
            this.a.onDestroyView();
        } else {
            this.dropStepsFrom(2);
        }

    }

    public void onDestroy() {
        if(this.a != null) {
            this.a.onDestroy();
        } else {
            this.dropStepsFrom(1);
        }

    }

    public void onLowMemory() {
        // Unlike the teardown calls, this neither queues nor trims when the delegate is missing.
        if(this.a != null) {
            this.a.onLowMemory();
        }

    }
}
