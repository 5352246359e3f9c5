/*
 * Actions for the dyno car dialog, where the kind selects one of seven behaviours. Kinds 0, 1, 3
 * and 4 replace the dialog's car with a DynoCar.copy that changes one argument, then rebuild the
 * form so it shows the new car. Kinds 2 and 5 and the default build a label list and open a choice
 * list of engines, chassis models or mods, with a handler for the pick.
 */
package com.zalrelia.pages;

import app.tasks.TextHelper;
import com.zalrelia.core.DynoCar;
import com.zalrelia.core.EngineInfo;
import com.zalrelia.core.FlashOption;
import com.zalrelia.core.Mod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PageActions implements p.a_2 {
	public final int kind;
	public final DynoCarDialog page;

	public PageActions(DynoCarDialog dynoCarDialog, int i) {
		this.kind = i;
		this.page = dynoCarDialog;
	}

	@Override
	public final Object a() {
		switch (this.kind) {
			case 0: {
				DynoCarDialog dynoCarDialog0 = this.page;
				// Kinds 0 and 1 differ only in the fourth copy argument, false versus true.
				dynoCarDialog0.car = DynoCar.copy(dynoCarDialog0.car, null, null, null, false, null, false, 0.0d, null, null, null, 2023);
				dynoCarDialog0.buildForm();
				break;
			}
			case 1: {
				DynoCarDialog dynoCarDialog1 = this.page;
				dynoCarDialog1.car = DynoCar.copy(dynoCarDialog1.car, null, null, null, true, null, false, 0.0d, null, null, null, 2023);
				dynoCarDialog1.buildForm();
				break;
			}
			case 2: {
				Iterable engines = DynoCar.engines;
				ArrayList enabled = new ArrayList<>();
				// Only engines whose enabled flag is set are offered, and this filtered list goes
				// to the handler, so options[i] labels enabled[i].
				for (Object element : engines) {
					if (((EngineInfo) element).enabled) {
						enabled.add(element);
					}
				}
				ArrayList options = new ArrayList<>(e.s.v0(enabled));
				int size = enabled.size();
				int index = 0;
				while (index < size) {
					EngineInfo engine = (EngineInfo) enabled.get(index);
					index++;
					String label = engine.name;
					// A non-empty note goes on a second line under the engine name.
					if (engine.note.length() != 0) {
						label = TextHelper.concatThree(label, "\n", engine.note);
					}
					options.add(label);
				}
				DynoCarDialog dynoCarDialog2 = this.page;
				dynoCarDialog2.showChoices("Engine", options, new LambdaAction(dynoCarDialog2, enabled, 2));
				break;
			}
			case 3: {
				DynoCarDialog dynoCarDialog = this.page;
				dynoCarDialog.car = DynoCar.copy(dynoCarDialog.car, null, null, null, false, null, false, 0.0d, null, null, null, 2015);
				dynoCarDialog.buildForm();
				break;
			}
			case 4: {
				DynoCarDialog dynoCarDialog2 = this.page;
				// Kinds 3 and 4 differ only in the seventh copy argument, false versus true.
				dynoCarDialog2.car = DynoCar.copy(dynoCarDialog2.car, null, null, null, false, null, true, 0.0d, null, null, null, 2015);
				dynoCarDialog2.buildForm();
				break;
			}
			case 5: {
				Iterable chassisModels = DynoCar.chassisModels;
				ArrayList options3 = new ArrayList<>(e.s.v0(chassisModels));
				for (FlashOption option : (Iterable<FlashOption>) chassisModels) {
					options3.add(option.title);
				}
				DynoCarDialog dynoCarDialog3 = this.page;
				dynoCarDialog3.showChoices("Chassis", options3, new ValueInputHandler(dynoCarDialog3, 0));
				break;
			}
			default: {
				List list = DynoCar.modOptions;
				ArrayList labels = new ArrayList<>(e.s.v0(list));
				Iterator iterator = list.iterator();
				DynoCarDialog dynoCarDialog4;
				while (true) {
					boolean hasNext = iterator.hasNext();
					dynoCarDialog4 = this.page;
					if (!hasNext) {
						break;
					}
					Mod m = (Mod) iterator.next();
					String name = m.name;
					double lb = m.lb;
					// Label example: a mod with lb −12 shows its name, three spaces, the minus
					// sign U+2212 and formatWeight(12); a weight of zero gets a plus sign.
					labels.add(name + "   " + (lb >= 0.0d ? "+" : "\u2212").concat(dynoCarDialog4.formatWeight(Math.abs(lb))));
				}
				// OptionSelector receives the mod list itself, not the formatted labels.
				dynoCarDialog4.showChoices("Add weight or a mod", e.q_2.T0(labels, "Something else (type it in)"), new OptionSelector(list, dynoCarDialog4));
				break;
			}
		}
		return kotlin.Unit.INSTANCE;
	}
}
