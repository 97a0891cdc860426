/*
 * Copies the values of classObj's public non-final fields, inherited ones included, from source
 * into target by reflection; an IllegalAccessException is printed and that field is skipped.
 */
package pl.cysavo.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class FieldCopier {
    public static void copyFields(Object source, Object target, Class<?> classObj) {
        Field[] fields = classObj.getFields();
        for(Field f : fields) {
            try {
                if (!Modifier.isFinal(f.getModifiers())) {
                    Object obj = f.get(source);
                    f.set(target, obj);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
