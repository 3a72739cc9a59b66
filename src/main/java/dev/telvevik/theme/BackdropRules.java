/*
 * Holds per-key backdrop choices and tidies them as each instance is built. Invalid keys, null
 * values and INHERIT entries are dropped, and at most `MAX_RULES` entries are kept in insertion
 * order. Lookups treat a missing key as INHERIT. `withChoice` returns a new instance instead of
 * changing this one.
 */
package dev.telvevik.theme;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public record BackdropRules(Map<String,Choice> choices) {
    public enum Choice {INHERIT,SCENE,ORIGINAL;
        public String id(){return name().toLowerCase(Locale.ROOT);}
        /**
         * Unknown or null ids fall back to INHERIT, because `equals` never matches them.
         */
        public static Choice fromId(String id){for(var choice:values()) if(choice.id().equals(id)) return choice;return INHERIT;}
    }
    public static final BackdropRules EMPTY=new BackdropRules(Map.of());

    public static final int MAX_RULES=128;
    /**
     * Keys are 1 to 240 characters drawn from letters, digits and `_ . $ # -`.
     */
    private static final Pattern KEY=Pattern.compile("[A-Za-z0-9_.$#-]{1,240}");
    public BackdropRules{
        var valid=new LinkedHashMap<String,Choice>();
        // Once 128 entries are kept, later valid entries are silently dropped.
        for(var entry:choices.entrySet()) if(valid.size()<MAX_RULES&&validKey(entry.getKey())&&entry.getValue()!=null&&entry.getValue()!=Choice.INHERIT) valid.put(entry.getKey(),entry.getValue());
        choices=Collections.unmodifiableMap(valid);
    }
    public static boolean validKey(String key){return key!=null&&KEY.matcher(key).matches();}
    public Choice choice(String key)
    {return choices.getOrDefault(key,Choice.INHERIT);}
    /**
     * The first key in argument order with a non-INHERIT choice wins, so callers list keys from
     * most to least specific.
     */
    public Choice resolve(String... keys){for(var key:keys){var choice=choice(key);if(choice!=Choice.INHERIT)return choice;}return Choice.INHERIT;}
    public BackdropRules withChoice(String key,Choice choice){
        var updated=new LinkedHashMap<>(choices);
        if(choice==Choice.INHERIT) updated.remove(key);
        else if(updated.containsKey(key)||updated.size()<MAX_RULES) updated.put(key,choice);
        return new BackdropRules(updated);
    }
}
