/*
 * Passes the layout id up to BaseActivity and fills MainActivity's injected members when the
 * activity is created.
 */
package com.lantavex.presentation.activities;

import android.os.Bundle;
import com.lantavex.base.BaseActivity;
import dagger.hilt.internal.UnsafeCasts;

/**
 * BaseActivity holds the activity component; this injects MainActivity from it before onCreate.
 */
public abstract class Hilt_MainActivity extends BaseActivity {
  protected Hilt_MainActivity(int layout) {
    super(layout);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    inject();
    // super.onCreate runs after inject, so BaseActivity's onCreate already sees the injected
    // fields.
    super.onCreate(savedInstanceState);
  }

  protected void inject() {
    ((MainActivity_GeneratedInjector) generatedComponent()).injectMainActivity(UnsafeCasts.<MainActivity>unsafeCast(this));
  }
}
