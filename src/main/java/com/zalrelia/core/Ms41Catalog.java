package com.zalrelia.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The MS41 programs tune-only flashing is offered for, by BMW number: every number listed under an
 * MS41 software of the registry whose tune flash isn't SOON, with that software's id as the
 * compatibility id.
 */
public final class Ms41Catalog {
    public static final Map<String, Ms41Program> programs = new LinkedHashMap<>();

    static {
        for (Object o : (List) DmeRegistry.ms41.software) {
            SoftwareInfo info = (SoftwareInfo) o;
            if (info.tuneOnly == DmeSupport$Level.SOON || info.also == null) {
                continue;
            }
            for (Object number : (List) info.also) {
                programs.put((String) number, new Ms41Program((String) number, info.id));
            }
        }
    }

    private Ms41Catalog() {
    }
}
