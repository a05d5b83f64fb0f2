/*
 * Resolves a class by name and tries each method name on it in turn.
 */
package app.core.sdk.data.telephony

/**
 * Calls methods that the public API does not offer by reflection: the first of several names that
 * the class has, with the given arguments.
 */
class ReflectionInvoker {

    /** The first named method's result, or null when the class has none of them or the call fails. */
    fun invokeMethod(className: String, methodNames: Array<String>, target: Any?, vararg args: Any): Any? {
        val type = try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            return null
        }
        // Runtime classes are used as parameter types, so a method matches only if it declares
        // exactly those classes. String arguments find get(String, String), but a boxed Integer
        // would not match an int parameter.
        val argTypes = args.map { it.javaClass }.toTypedArray()
        for (name in methodNames) {
            val method = try {
                type.getMethod(name, *argTypes)
            } catch (e: NoSuchMethodException) {
                // Only a missing method moves on to the next name; once a method is found, its
                // result or its failure ends the search.
                continue
            }
            return try {
                method.invoke(target, *args)
            } catch (e: ReflectiveOperationException) {
                null
            }
        }
        return null
    }

    /** A static method's result as text, such as SystemProperties.get(key, default); "" when it cannot be called. */
    fun invokeStaticMethod(className: String, methodNames: Array<String>, vararg args: String): String =
        invokeMethod(className, methodNames, null, *args)?.toString().orEmpty()
}
