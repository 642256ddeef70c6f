// Part of the stand-in for the Firebase Realtime Database (firebase-database, not served here): turns what the app
// writes (maps, lists, primitives, objects read through their getters) into the stored tree, and the stored tree
// back into plain values or into objects of a class (no-argument constructor + setters/fields), the way the
// library's documentation describes it. Not Firebase's code.
package com.google.firebase.database

import java.lang.reflect.Field
import java.lang.reflect.GenericArrayType
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType
import java.util.TreeMap

/** A server value placeholder left in a converted tree until the write is applied. */
internal sealed class ServerOp {
    object Timestamp : ServerOp()
    class Increment(val delta: Number) : ServerOp()
}

/** Child order of the database: keys that are 32-bit integers first (numerically), then the rest as strings. */
internal object KeyOrder : Comparator<String> {
    private fun asInt(key: String): Int? {
        if (key.isEmpty() || key.length > 11) return null
        if (key != "0" && (key.startsWith("0") || key.startsWith("-0"))) return null
        if (key == "-") return null
        return key.toIntOrNull()
    }

    override fun compare(a: String, b: String): Int {
        if (a == b) return 0
        val ia = asInt(a)
        val ib = asInt(b)
        return when {
            ia != null && ib != null -> if (ia != ib) ia.compareTo(ib) else a.length.compareTo(b.length)
            ia != null -> -1
            ib != null -> 1
            else -> a.compareTo(b)
        }
    }
}

/** A stored object node: its children in database key order. */
internal class Node : TreeMap<String, Any>(KeyOrder)

internal object Values {
    private const val MAX_DEPTH = 64

    fun newNode(): Node = Node()

    private val badKeyChars = charArrayOf('.', '#', '$', '[', ']', '/')

    fun checkKey(key: String) {
        if (key.isEmpty() || key.any { it in badKeyChars || it.code < 0x20 || it.code == 0x7f }) {
            throw DatabaseException("Invalid key: $key. Keys must not contain '/', '.', '#', '$', '[', or ']'")
        }
    }

    fun checkPathString(path: String) {
        if (path.any { it in ".#$[]" || it.code < 0x20 || it.code == 0x7f }) {
            throw DatabaseException("Invalid Firebase Database path: $path. Firebase Database paths must not contain '.', '#', '$', '[', or ']'")
        }
    }

    // ---------------------------------------------------------------- writing: value -> tree

    /** Converts a value given to setValue/updateChildren into a stored node; null means "nothing here". */
    fun toTree(value: Any?, depth: Int = 0): Any? {
        if (depth > MAX_DEPTH) throw DatabaseException("Maximum nesting depth of $MAX_DEPTH exceeded (is there a cycle in the object?)")
        // Unlike the library's mapper, this stub stores some values that the library throws on: a
        // Char becomes a one-character string, a Short or Byte becomes a Long, and any array
        // becomes an index-keyed node. The library rejects characters, numbers that are not
        // Integer, Long, Float or Double, and arrays.
        return when (value) {
            null -> null
            is String -> value
            is Boolean -> value
            is Char -> value.toString()
            is Double -> normalizeDouble(value)
            is Float -> normalizeDouble(value.toDouble())
            is Long -> value
            is Int -> value.toLong()
            is Short -> value.toLong()
            is Byte -> value.toLong()
            is java.math.BigDecimal, is java.math.BigInteger ->
                throw DatabaseException("Numbers of type ${value.javaClass.simpleName} are not supported, please use an int, long, float or double")
            is Number -> normalizeDouble(value.toDouble())
            is Enum<*> -> value.name
            is ServerOp -> value
            is Map<*, *> -> mapToTree(value, depth)
            is Collection<*> -> listToTree(value.toList(), depth)
            is Array<*> -> listToTree(value.toList(), depth)
            is IntArray -> listToTree(value.toList(), depth)
            is LongArray -> listToTree(value.toList(), depth)
            is DoubleArray -> listToTree(value.toList(), depth)
            is BooleanArray -> listToTree(value.toList(), depth)
            is DataSnapshot, is DatabaseReference, is Query ->
                throw DatabaseException("Can't store an object of type ${value.javaClass.name}")
            else -> beanToTree(value, depth)
        }
    }

    private fun normalizeDouble(d: Double): Any {
        if (d.isNaN() || d.isInfinite()) throw DatabaseException("Invalid number: $d")
        // Whole numbers are kept (and read back) as Long, as the library returns them.
        return if (d == Math.rint(d) && d >= Long.MIN_VALUE.toDouble() && d < Long.MAX_VALUE.toDouble()) d.toLong() else d
    }

    private fun mapToTree(map: Map<*, *>, depth: Int): Any? {
        // A server value placeholder, as made by ServerValue.
        if (map.size == 1 && map.keys.first() == ServerValue.SV) {
            val sv = map.values.first()
            if (sv == ServerValue.TIMESTAMP_NAME) return ServerOp.Timestamp
            if (sv is Map<*, *> && sv.size == 1 && sv.keys.first() == ServerValue.INCREMENT_NAME) {
                val delta = sv.values.first() as? Number ?: throw DatabaseException("Invalid increment: $sv")
                return ServerOp.Increment(delta)
            }
            throw DatabaseException("Invalid server value: $sv")
        }
        val node = newNode()
        for ((k, v) in map) {
            if (k !is String) throw DatabaseException("Maps with non-string keys are not supported (key: $k)")
            checkKey(k)
            val child = toTree(v, depth + 1)
            if (child != null) node[k] = child
        }
        return if (node.isEmpty()) null else node
    }

    private fun listToTree(list: List<*>, depth: Int): Any? {
        val node = newNode()
        list.forEachIndexed { i, v ->
            val child = toTree(v, depth + 1)
            if (child != null) node[i.toString()] = child
        }
        return if (node.isEmpty()) null else node
    }

    private fun beanToTree(obj: Any, depth: Int): Any? {
        val props = BeanProps.of(obj.javaClass)
        if (props.getters.isEmpty()) {
            throw DatabaseException("No properties to serialize found on class ${obj.javaClass.name}")
        }
        val node = newNode()
        for ((name, getter) in props.getters) {
            val v = try {
                getter.get(obj)
            } catch (e: Exception) {
                throw DatabaseException("Failed to read property $name of ${obj.javaClass.name}", e)
            }
            val child = toTree(v, depth + 1)
            if (child != null) node[name] = child
        }
        return if (node.isEmpty()) null else node
    }

    /** Replaces server value placeholders, using what is stored at the same place before the write. */
    fun resolve(newNode: Any?, oldNode: Any?, now: Long): Any? {
        return when (newNode) {
            is ServerOp.Timestamp -> now
            is ServerOp.Increment -> {
                val old = oldNode as? Number
                val d = newNode.delta
                val result: Any = if (old is Long && (d is Long || d is Int || d is Short || d is Byte)) {
                    val a = old
                    val b = d.toLong()
                    val r = a + b
                    // On overflow the sum is kept as a double.
                    if (((a xor r) and (b xor r)) < 0) normalizeDouble(a.toDouble() + b.toDouble()) else r
                } else {
                    normalizeDouble((old?.toDouble() ?: 0.0) + d.toDouble())
                }
                result
            }
            is Node -> {
                val oldMap = oldNode as? Node
                val out = newNode()
                for ((k, v) in newNode) {
                    val r = resolve(v, oldMap?.get(k), now)
                    if (r != null) out[k] = r
                }
                if (out.isEmpty()) null else out
            }
            else -> newNode
        }
    }

    // ---------------------------------------------------------------- reading: tree -> plain values

    /** The plain value of a stored node: Map (LinkedHashMap in child order), List for array-like maps, Long, Double, String, Boolean. */
    fun toPlain(node: Any?, order: List<String>? = null): Any? {
        if (node !is Node) return node
        val keys = order ?: node.keys.toList()
        if (order == null && looksLikeArray(node)) {
            val max = node.keys.maxOf { it.toInt() }
            val list = ArrayList<Any?>(max + 1)
            for (i in 0..max) list.add(toPlain(node[i.toString()]))
            return list
        }
        val map = LinkedHashMap<String, Any?>()
        for (k in keys) map[k] = toPlain(node[k])
        return map
    }

    private fun looksLikeArray(node: Node): Boolean {
        var max = -1
        for (k in node.keys) {
            if (k.isEmpty() || (k.length > 1 && k.startsWith("0")) || !k.all { it in '0'..'9' } || k.length > 9) return false
            max = maxOf(max, k.toInt())
        }
        return max >= 0 && max < 2 * node.size
    }

    // ---------------------------------------------------------------- reading: tree -> object of a class

    fun <T> toClass(node: Any?, clazz: Class<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return convert(toPlain(node), clazz, 0) as T?
    }

    private fun typeName(v: Any): String = v.javaClass.name

    private fun fail(v: Any, target: String): Nothing =
        throw DatabaseException("Failed to convert value of type ${typeName(v)} to $target")

    @Suppress("UNCHECKED_CAST")
    fun convert(value: Any?, type: Type, depth: Int): Any? {
        if (depth > MAX_DEPTH) throw DatabaseException("Maximum nesting depth of $MAX_DEPTH exceeded")
        if (value == null) return null
        when (type) {
            is ParameterizedType -> {
                val raw = type.rawType as Class<*>
                return when {
                    Map::class.java.isAssignableFrom(raw) -> {
                        val valueType = type.actualTypeArguments.getOrNull(1) ?: Any::class.java
                        val m = value as? Map<String, Any?> ?: fail(value, "Map")
                        val out = if (raw.isInterface || Modifier.isAbstract(raw.modifiers)) LinkedHashMap<String, Any?>()
                        else raw.getDeclaredConstructor().newInstance() as MutableMap<String, Any?>
                        for ((k, v) in m) out[k] = convert(v, valueType, depth + 1)
                        out
                    }
                    Collection::class.java.isAssignableFrom(raw) -> {
                        val itemType = type.actualTypeArguments.getOrNull(0) ?: Any::class.java
                        val items = asList(value) ?: fail(value, "List")
                        val out: MutableCollection<Any?> = when {
                            Set::class.java.isAssignableFrom(raw) && (raw.isInterface || Modifier.isAbstract(raw.modifiers)) -> LinkedHashSet()
                            raw.isInterface || Modifier.isAbstract(raw.modifiers) -> ArrayList()
                            else -> raw.getDeclaredConstructor().newInstance() as MutableCollection<Any?>
                        }
                        for (v in items) out.add(convert(v, itemType, depth + 1))
                        out
                    }
                    else -> convert(value, raw, depth)
                }
            }
            is WildcardType -> return convert(value, type.upperBounds.firstOrNull() ?: Any::class.java, depth)
            is TypeVariable<*> -> return convert(value, type.bounds.firstOrNull() ?: Any::class.java, depth)
            is GenericArrayType -> throw DatabaseException("Converting to arrays is not supported, please use Lists instead")
        }
        val clazz = type as Class<*>
        return when {
            clazz == Any::class.java -> value
            clazz == String::class.java -> value as? String ?: fail(value, "String")
            clazz == java.lang.Boolean::class.java || clazz == java.lang.Boolean.TYPE -> value as? Boolean ?: fail(value, "boolean")
            clazz == java.lang.Long::class.java || clazz == java.lang.Long.TYPE -> when (value) {
                is Long -> value
                is Int -> value.toLong()
                else -> fail(value, "long")
            }
            clazz == java.lang.Integer::class.java || clazz == java.lang.Integer.TYPE -> when (value) {
                is Long -> if (value in Int.MIN_VALUE..Int.MAX_VALUE) value.toInt() else
                    throw DatabaseException("Numeric value out of 32-bit integer range: $value. Did you mean to use a long or double instead of an int?")
                is Int -> value
                else -> fail(value, "int")
            }
            // Short and Byte targets (this branch and the next) are filled from an in-range Long
            // here, while the library's mapper throws that deserializing to these types is not
            // supported.
            clazz == java.lang.Short::class.java || clazz == java.lang.Short.TYPE -> when (value) {
                is Long -> if (value in Short.MIN_VALUE..Short.MAX_VALUE) value.toShort() else fail(value, "short")
                else -> fail(value, "short")
            }
            clazz == java.lang.Byte::class.java || clazz == java.lang.Byte.TYPE -> when (value) {
                is Long -> if (value in Byte.MIN_VALUE..Byte.MAX_VALUE) value.toByte() else fail(value, "byte")
                else -> fail(value, "byte")
            }
            clazz == java.lang.Double::class.java || clazz == java.lang.Double.TYPE -> (value as? Number)?.toDouble() ?: fail(value, "double")
            clazz == java.lang.Float::class.java || clazz == java.lang.Float.TYPE -> (value as? Number)?.toFloat() ?: fail(value, "float")
            clazz == java.lang.Number::class.java -> value as? Number ?: fail(value, "Number")
            clazz.isEnum -> {
                val name = value as? String ?: fail(value, clazz.name)
                clazz.enumConstants.firstOrNull { (it as Enum<*>).name == name }
                    ?: throw DatabaseException("Could not find enum value of ${clazz.name} for value \"$name\"")
            }
            clazz.isArray -> throw DatabaseException("Converting to arrays is not supported, please use Lists instead")
            Map::class.java.isAssignableFrom(clazz) -> {
                val m = value as? Map<*, *> ?: fail(value, "Map")
                if (clazz.isInstance(m)) m else LinkedHashMap(m)
            }
            Collection::class.java.isAssignableFrom(clazz) -> {
                val items = asList(value) ?: fail(value, "List")
                if (clazz.isInstance(items)) items else ArrayList(items)
            }
            clazz.isPrimitive || clazz == java.lang.Character::class.java ->
                throw DatabaseException("Deserializing values to ${clazz.name} is not supported")
            else -> toBean(value, clazz, depth)
        }
    }

    private fun asList(value: Any): List<Any?>? = when (value) {
        is List<*> -> value
        is Map<*, *> -> {
            // A map of index keys that did not look like an array (many holes).
            if (value.keys.all { it is String && it.isNotEmpty() && it.all { c -> c in '0'..'9' } }) {
                val max = value.keys.maxOf { (it as String).toInt() }
                (0..max).map { value[it.toString()] }
            } else null
        }
        else -> null
    }

    private fun toBean(value: Any, clazz: Class<*>, depth: Int): Any {
        val map = value as? Map<*, *>
            ?: throw DatabaseException("Can't convert object of type ${typeName(value)} to type ${clazz.name}")
        val ctor = try {
            clazz.getDeclaredConstructor()
        } catch (e: NoSuchMethodException) {
            throw DatabaseException("Class ${clazz.name} does not define a no-argument constructor. If you are using ProGuard, make sure these constructors are not stripped.")
        }
        ctor.isAccessible = true
        val obj = try {
            ctor.newInstance()
        } catch (e: Exception) {
            throw DatabaseException("Could not create an instance of ${clazz.name}", e)
        }
        val props = BeanProps.of(clazz)
        for ((k, v) in map) {
            // A stored key with no matching setter or public field is skipped without notice here,
            // whereas the library logs a warning for it.
            val setter = props.setters[k as String] ?: continue
            try {
                setter.set(obj, convert(v, setter.type, depth + 1))
            } catch (e: DatabaseException) {
                throw e
            } catch (e: Exception) {
                throw DatabaseException("Could not set property $k of ${clazz.name}", e)
            }
        }
        return obj
    }
}

/** The readable and settable properties of a class, found by reflection on its getters, setters and public fields. */
internal class BeanProps private constructor(clazz: Class<*>) {
    interface Getter { fun get(obj: Any): Any? }
    interface Setter { val type: Type; fun set(obj: Any, value: Any?) }

    val getters = LinkedHashMap<String, Getter>()
    val setters = LinkedHashMap<String, Setter>()

    init {
        val excludedFields = HashSet<String>()
        val allFields = ArrayList<Field>()
        var c: Class<*>? = clazz
        while (c != null && c != Any::class.java) {
            for (f in c.declaredFields) {
                if (Modifier.isStatic(f.modifiers)) continue
                allFields.add(f)
                if (f.isAnnotationPresent(Exclude::class.java)) excludedFields.add(f.name)
            }
            c = c.superclass
        }
        for (m in clazz.methods) {
            if (Modifier.isStatic(m.modifiers) || m.isBridge || m.isSynthetic) continue
            if (m.declaringClass == Any::class.java) continue
            val name = getterName(m) ?: continue
            if (m.isAnnotationPresent(Exclude::class.java) || name in excludedFields) continue
            if (name !in getters) {
                getters[name] = object : Getter {
                    override fun get(obj: Any): Any? = m.invoke(obj)
                }
            }
        }
        for (f in allFields) {
            if (!Modifier.isPublic(f.modifiers) || Modifier.isTransient(f.modifiers)) continue
            if (f.isAnnotationPresent(Exclude::class.java) || f.name in getters) continue
            getters[f.name] = object : Getter {
                override fun get(obj: Any): Any? = f.get(obj)
            }
        }
        for (m in clazz.methods) {
            if (Modifier.isStatic(m.modifiers) || m.isBridge || m.isSynthetic) continue
            if (m.parameterTypes.size != 1 || !m.name.startsWith("set") || m.name.length <= 3) continue
            if (m.isAnnotationPresent(Exclude::class.java)) continue
            val name = propertyName(m.name.substring(3))
            if (name in excludedFields || name in setters) continue
            setters[name] = object : Setter {
                override val type: Type = m.genericParameterTypes[0]
                override fun set(obj: Any, value: Any?) {
                    if (value == null && m.parameterTypes[0].isPrimitive) return
                    m.invoke(obj, value)
                }
            }
        }
        for (f in allFields) {
            if (Modifier.isFinal(f.modifiers) || Modifier.isTransient(f.modifiers)) continue
            if (f.isAnnotationPresent(Exclude::class.java) || f.name in setters) continue
            if (!Modifier.isPublic(f.modifiers)) continue
            setters[f.name] = object : Setter {
                override val type: Type = f.genericType
                override fun set(obj: Any, value: Any?) {
                    if (value == null && f.type.isPrimitive) return
                    f.set(obj, value)
                }
            }
        }
    }

    private fun getterName(m: Method): String? {
        if (m.parameterTypes.isNotEmpty() || m.returnType == Void.TYPE) return null
        val n = m.name
        return when {
            n.startsWith("get") && n.length > 3 -> propertyName(n.substring(3))
            n.startsWith("is") && n.length > 2 &&
                (m.returnType == java.lang.Boolean.TYPE || m.returnType == java.lang.Boolean::class.java) -> propertyName(n.substring(2))
            else -> null
        }
    }

    companion object {
        private val cache = java.util.concurrent.ConcurrentHashMap<Class<*>, BeanProps>()

        fun of(clazz: Class<*>): BeanProps = cache.getOrPut(clazz) { BeanProps(clazz) }

        /** "User_count" -> "user_count", "Name" -> "name", "URL" -> "URL" (bean naming). */
        fun propertyName(s: String): String {
            if (s.length > 1 && s[0].isUpperCase() && s[1].isUpperCase()) return s
            return s[0].lowercaseChar() + s.substring(1)
        }
    }
}
