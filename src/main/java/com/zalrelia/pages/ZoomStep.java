/*
 * Serves as a single p.a_2 callback whose a() method branches on a mode fixed at construction and
 * always returns kotlin.Unit.INSTANCE. The fields are shared by two shapes of captured data, and
 * each branch casts the Object fields back to the types that the matching constructor stored.
 * Modes 0 and 1 clamp a Candidate's weight and then reapply the skin before rebuilding the gauge
 * editor. Any other mode forwards the captured layout, text views and seek bar to
 * MainScreen.updatePlaybackControls.
 */
package com.zalrelia.pages;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrelia.core.Candidate;

// Modes 0 and 1 step the candidate's weight down or up and rebuild the gauge editor; mode 2 refreshes the playback controls.
public final class ZoomStep implements p.a_2 {
        /**
         * 0 and 1 select the weight steps, and any other value selects the playback branch.
         */
        public final int mode;
                /**
                 * Holds a Candidate in modes 0 and 1, and the inner LinearLayout in mode 2.
                 */
                public final Object target;
                public final MainScreen screen;
                public final Object skinOrText;
                public final LinearLayout container;
                public final Object helperOrText;
                public final q.n_2 ref;
                public final Object nameOrText;
                public final View view;

                @Override
                public final Object a() {
                    switch (this.mode) {
                        case 0: {
                            Candidate candidate = (Candidate) this.target;
                            com.zalrelia.core.Skin skin = (com.zalrelia.core.Skin) this.skinOrText;
                            com.zalrelia.core.DynoHelper dynoHelper = (com.zalrelia.core.DynoHelper) this.helperOrText;
                            String name = (String) this.nameOrText;
                            com.zalrelia.ui.ClusterView clusterView = (com.zalrelia.ui.ClusterView) this.view;
                            // Steps down by 0.15 with a floor of 0.3. For example, 0.4 becomes
                            // 0.25, which is clamped to 0.3.
                            double value = candidate.weight - 0.15;
                            candidate.weight = value < 0.3 ? 0.3 : value;
                            MainScreen mainScreen = this.screen;
                            // In both step modes the skin is applied, with a null second argument,
                            // before the gauge editor is rebuilt from the same container, ref,
                            // name and cluster view.
                            mainScreen.applySkin(skin, null);
                            MainScreen.buildGaugeEditor(this.container, mainScreen, dynoHelper, this.ref, name, clusterView, skin);
                            return kotlin.Unit.INSTANCE;
                        }
                        case 1: {
                            Candidate candidate = (Candidate) this.target;
                            com.zalrelia.core.Skin skin = (com.zalrelia.core.Skin) this.skinOrText;
                            com.zalrelia.core.DynoHelper dynoHelper = (com.zalrelia.core.DynoHelper) this.helperOrText;
                            String name = (String) this.nameOrText;
                            com.zalrelia.ui.ClusterView clusterView = (com.zalrelia.ui.ClusterView) this.view;
                            double value = 2.2;
                            double value2 = candidate.weight + 0.15;
                            // Steps up by 0.15 with a ceiling of 2.2. For example, 2.1 becomes
                            // 2.25, which is clamped to 2.2.
                            candidate.weight = value2 > value ? value : value2;
                            MainScreen mainScreen = this.screen;
                            mainScreen.applySkin(skin, null);
                            MainScreen.buildGaugeEditor(this.container, mainScreen, dynoHelper, this.ref, name, clusterView, skin);
                            return kotlin.Unit.INSTANCE;
                        }
                        default: {
                            MainScreen mainScreen2 = this.screen;
                            // These casts hold only for the second constructor's layout: target is
                            // a LinearLayout, the three Object fields are TextViews and view is a
                            // SeekBar.
                            MainScreen.updatePlaybackControls(mainScreen2, this.container, (LinearLayout) this.target, (TextView) this.skinOrText, (TextView) this.helperOrText, (TextView) this.nameOrText, (SeekBar) this.view, this.ref);
                            return kotlin.Unit.INSTANCE;
                        }
                    }
                }

                /**
                 * The default branch's casts fit only the second constructor's field types, so n
                 * here must be 0 or 1.
                 */
                public ZoomStep(Candidate candidate, MainScreen mainScreen, com.zalrelia.core.Skin skin, LinearLayout linearLayout, com.zalrelia.core.DynoHelper dynoHelper, q.n_2 ref, String name, com.zalrelia.ui.ClusterView clusterView, int n) {
                    this.mode = n;
                    this.target = candidate;
                    this.screen = mainScreen;
                    this.skinOrText = skin;
                    this.container = linearLayout;
                    this.helperOrText = dynoHelper;
                    this.ref = ref;
                    this.nameOrText = name;
                    this.view = clusterView;
                }

                /**
                 * Fixes mode to 2 and places the inner layout and the three TextViews in the
                 * Object fields that the first constructor uses for the candidate data.
                 */
                public ZoomStep(MainScreen mainScreen, LinearLayout linearLayout, LinearLayout innerLayout, TextView firstText, TextView secondText, TextView thirdText, SeekBar seekBar, q.n_2 ref) {
                    this.mode = 2;
                    this.screen = mainScreen;
                    this.container = linearLayout;
                    this.target = innerLayout;
                    this.skinOrText = firstText;
                    this.helperOrText = secondText;
                    this.nameOrText = thirdText;
                    this.view = seekBar;
                    this.ref = ref;
                }
            }
