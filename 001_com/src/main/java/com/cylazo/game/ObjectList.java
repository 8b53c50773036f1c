/*
 * Growable list of Objects backed by an array whose first count slots hold the elements. Storage
 * doubles when full, and typed getters convert through toString, falling back to defaults.
 */
package com.cylazo.game;

public final class ObjectList {
    /**
     * Slots at index count and above are null after removals and clears.
     */
    private Object[] elements;
    private int count;

    public ObjectList() {
        this(10);
    }

    public ObjectList(int capacity) {
        elements = new Object[capacity];
    }

    /**
     * The copy's array is exactly count long, so its next add grows it. Example: copying an empty
     * list gives length 0, and the first add grows it to 1.
     */
    public final ObjectList copy() {//需要返回一个数组列表对象的数组拷贝。
        ObjectList copy = new ObjectList();
        copy.count = count;
        copy.elements = new Object[count];//根据当前数组列表中的对象个数重新创建拷贝对象的元素数组
        copyTo(copy.elements);//将现数组列表元素数组拷贝到拷贝对象的数组列表元素数组中
        return copy;
    }

    /**
     * Clearing also shrinks the capacity back to 10.
     */
    public final void clear() {//清空数组列表
        for (int i = 0; i < elements.length; i++) {
            elements[i] = null;
        }

        elements = new Object[10];//重新创建数组列表元素数组
        System.gc();//提醒垃圾收集器收集废弃对象
        count = 0;//设置对象个数(下标)为0
    }

    /**
     * Shifts all count elements one slot right. Unlike add, it accepts null.
     */
    public final void insertFirst(Object obj)//将对象插入到最前面位置
    {
        if (0 > count)//如果元素个数小于0
        {
            throw new ArrayIndexOutOfBoundsException("0 > " + count);//抛出异常
        }

        ensureCapacity(count + 1);//确保数组空间长度，增加1长度
        System.arraycopy(elements, 0, elements, 1, count);//将数组源依次拷贝到目前数组，从0到count，目前从1开始到count+1
        elements[0] = obj;//将对象放置到0的位置
        count += 1;//长度增加1
    }

    /**
     * Example: length 10 needing 11 becomes 20. Length 0 needing 1 doubles to 0, which is too
     * small, so it becomes 1.
     */
    private void ensureCapacity(int minCapacity) {
        int oldCapacity = elements.length;//原长度

        if (minCapacity > oldCapacity) {//如果新长度大于原长度，则建立新的，容积为旧的2倍
            Object[] oldData = elements;
            int newCapacity = oldCapacity * 2;

            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }//新长度少于所需长度，新长度改成所需长度

            elements = new Object[newCapacity];//创建新数组
            System.arraycopy(oldData, 0, elements, 0, count);//旧的数组拷贝到新建的数组中，从0到count长度
        }
    }

    public final void copyTo(Object[] dest)//数组拷贝 将ArrayList内部的数组拷贝到目标数组dest中
    {
        System.arraycopy(elements, 0, dest, 0, count);//拷贝长度是元素的实际长度，即count
    }

    /**
     * A null argument is dropped silently and size stays the same.
     */
    public final void add(Object obj) {//插入一个元素，同时判断是否需要扩张容积
        if (obj == null)//增加对象，如果对相为空，则直接返回
            return;

        ensureCapacity(count + 1);//确保容积
        elements[count++] = obj;//将对象加入集合，并且将count赋值为count+1
    }

    /**
     * Example: with count 3, removing 0 copies 2 elements left and nulls slot 2.
     */
    public final void removeAt(int position)//移除指定位置上的元素
    {
        if ((0 > position) || (position > count)) {
            throw new ArrayIndexOutOfBoundsException(position
                    + " index <> " + count);//抛出数组越界异常
        }
        int len = count - position - 1;
        System.arraycopy(elements, position + 1, elements, position, len);//拷贝到目标数组
        elements[--count] = null;//移除绑定
    }

    public final int size() {//返回数组的长度
        return count;
    }

    /**
     * An index out of range makes get return null, the toString call throws, and "" is returned.
     */
    public final String getString(int i) {//取字符串
        String str = "";
        try {
            Object obj = get(i);
            str = obj.toString();
        } catch (Exception exception) {
        }
        return str;
    }

    /**
     * Case-insensitive: "TRUE" gives true, while anything else, or a missing element, gives false.
     */
    public final boolean getBoolean(int i) {
        boolean b = false;
        try {
            Object obj = get(i);
            String str = obj.toString();
            b = str.toLowerCase().equals("true");
        } catch (Exception exception) {
        }
        return b;
    }

    /**
     * Parses the element's string form, so "42" gives 42. A missing element yields "", and the
     * NumberFormatException from parseInt propagates.
     */
    public final int getInt(int i) {
        int j;
        try {
            String str = getString(i);
            j = Integer.parseInt(str);
        } catch (ClassCastException ex) {
            try {
                Object obj = get(i);
                j = (Integer) obj;
            } catch (NumberFormatException nfex) {
                throw new NumberFormatException("NumberIllegalFormat");
            }
        }

        return j;
    }

    public final boolean isEmpty() {
        return count == 0;
    }

    /**
     * Delegates to copy rather than Object.clone.
     */
    public final Object clone() {
        return copy();
    }

    /**
     * Out-of-range indexes return null instead of throwing.
     */
    public final Object get(int i) {//取i位置的元素
        if (i < 0 || i >= count)//测试i是否越界
            return null;
        return elements[i];
    }
}
