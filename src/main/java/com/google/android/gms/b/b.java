package com.google.android.gms.b;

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

import java.util.LinkedList;

/**
 * Calls made while the delegate `a` is null are queued in `c`, and their bundles are merged into
 * `b_3`. Once `a` is set, they run against it directly.
 */
public abstract class b {

    a_2 a;
    Bundle b_3;
    LinkedList c;
    private final n d_3 = new c(this);

    // Drops queued actions from the end while their state is at or beyond the given one.
    private void a(int i) {
        while(!this.c.isEmpty() && ((i)this.c.getLast()).a() >= i) {
            this.c.removeLast();
        }

    }

    // Runs the action at once if the delegate exists, otherwise queues it and requests the delegate.
    private void a(Bundle bundle, i _i) {
        if(this.a != null) {
            _i.a(this.a);
        } else {
            if(this.c == null) {
                this.c = new LinkedList();
            }

            this.c.add(_i);
            if(bundle != null) {
                if(this.b_3 == null) {
                    // Cloned on first use, so later putAll merges never write into the caller's
                    // bundle.
                    this.b_3 = (Bundle)bundle.clone();
                } else {
                    // A later bundle overwrites keys of the same name from earlier ones.
                    this.b_3.putAll(bundle);
                }
            }

            // The delegate is requested again on every queued call, not only the first.
            this.a(this.d_3);
        }

    }

    /**
     * Fills the frame with a vertical column holding a text line. A button bound to the same code
     * is added only when the second string is non-null.
     */
    public static void b(FrameLayout framelayout) {
        Context context = framelayout.getContext();
        int errorCode = com.google.android.gms.common.b.a(context);
        String s = com.google.android.gms.common.b.a(context, errorCode);
        String s1 = com.google.android.gms.common.b.b(context, errorCode);
        LinearLayout linearlayout = new LinearLayout(framelayout.getContext());
        // 1 is LinearLayout.VERTICAL, and -2 is WRAP_CONTENT.
        linearlayout.setOrientation(1);
        linearlayout.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        framelayout.addView(linearlayout);
        TextView textView = new TextView(framelayout.getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        textView.setText(s);
        linearlayout.addView(textView);
        if(s1 != null) {
            Button button = new Button(context);
            button.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
            button.setText(s1);
            linearlayout.addView(button);
            button.setOnClickListener(new g(context, errorCode));
        }

    }

    public View a(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        FrameLayout framelayout = new FrameLayout(layoutinflater.getContext());
        this.a(bundle, new f(this, framelayout, layoutinflater, viewgroup, bundle));
        // The placeholder is added only when the action above was queued rather than run.
        if(this.a == null) {
            this.a(framelayout);
        }

        return framelayout;
    }

    public a_2 a() {
        return this.a;
    }

    public void a(Activity activity, Bundle bundle, Bundle bundle1) {
        this.a(bundle1, new d(this, activity, bundle, bundle1));
    }

    public void a(Bundle bundle) {
        this.a(bundle, new e(this, bundle));
    }

    protected void a(FrameLayout framelayout) {
        b(framelayout);
    }

    protected abstract void a(n world);

    public void b() {
        this.a((Bundle)null, new h(this));
    }

    public void b(Bundle bundle) {
        if(this.a != null) {
            this.a.b(bundle);
        } else if(this.b_3 != null) {
            bundle.putAll(this.b_3);
        }

    }

    /**
     * With no delegate, this trims queued entries at or above 5 instead of calling through. d and
     * e do the same with 2 and 1.
     */
    public void c() {
        if(this.a != null) {
            this.a.b();
        } else {
            this.a(5);
        }

    }

    public void d() {
        if(this.a != null) {
            this.a.c();
        } else {
            this.a(2);
        }

    }

    public void e() {
        if(this.a != null) {
            this.a.d();
        } else {
            this.a(1);
        }

    }

    /**
     * This call has no queue fallback and is dropped while `a` is null.
     */
    public void f() {
        if(this.a != null) {
            this.a.e();
        }

    }
}
