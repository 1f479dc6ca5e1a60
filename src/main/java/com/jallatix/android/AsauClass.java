package com.jallatix.android;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class AsauClass {
    public class DexClass {
        private String mName = null;
        private Class<?> mClazz = null;
        private Object mInstance = null;
        private ClassLoader mClassLoader = null;

        public DexClass(String name, ClassLoader loader)
                throws ClassNotFoundException {
            this.mName = name;
            this.mClassLoader = loader;
            getDexClass();
        }

        public Class<?> getDexClass() throws ClassNotFoundException {
            if (this.mClazz == null)
                this.mClazz = this.mClassLoader.loadClass(this.mName);
            return this.mClazz;
        }

        public void setInstance(Object instance) {
            this.mInstance = instance;
        }

        public boolean hasInstance() {
            return this.mInstance != null;
        }

        public Object newInstance(Class<?>[] argTypes,
                                  Object[] args) throws IllegalAccessException,
                InstantiationException, NoSuchMethodException,
                ClassNotFoundException {
            try {
                Constructor<?> constructor = getDexClass()
                        .getDeclaredConstructor(argTypes);
                constructor.setAccessible(true);
                this.mInstance = constructor
                        .newInstance(args);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                throw (InstantiationException) new InstantiationException(String.valueOf(e.getCause())).initCause(e.getCause());
            }
            return this.mInstance;
        }

        public boolean hasField(String fieldName) {
            try {
                getDexClass().getDeclaredField(fieldName);
                return true;
            } catch (NoSuchFieldException | SecurityException | ClassNotFoundException e) {
            }
            return false;
        }

        public boolean hasMethod(String methodName,
                                 Class<?>[] argTypes) {
            Method method = null;
            try {
                method = getDexClass().getDeclaredMethod(methodName,
                        argTypes);
            } catch (ClassNotFoundException | SecurityException | NoSuchMethodException e) {
            }
            return method != null;
        }

        public Object getDeclaredFieldValue(String fieldName)
                throws ClassNotFoundException, NoSuchFieldException,
                IllegalAccessException {
            Field field = getDexClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(this.mInstance);
        }

        public int getStaticFieldValueInt(String fieldName)
                throws ClassNotFoundException, NoSuchFieldException,
                IllegalAccessException {
            Field field = getDexClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.getInt(null);
        }

        public int getFieldValueInt(String fieldName)
                throws ClassNotFoundException, NoSuchFieldException,
                IllegalAccessException {
            if (this.mInstance == null)
                throw new IllegalAccessException("No ["
                        + this.mName + "] instance for field [" + fieldName
                        + "].");
            Field field = getDexClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.getInt(this.mInstance);
        }

        /**
         * Looks up the method in the loaded class and then in its superclasses.
         */
        public Method getDeclaredMethod(String methodName,
                                        Class<?>... argTypes) throws NoSuchMethodError {
            for (Class<?> currentClass = this.mClazz; currentClass != null; currentClass = currentClass.getSuperclass()) {
                try {
                    Method method = currentClass.getDeclaredMethod(
                            methodName, argTypes);
                    method.setAccessible(true);
                    return method;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
            throw new NoSuchMethodError(
                    this.mClazz.getName() + "No Such " + methodName
                            + " Method");
        }

        public Object invoke(Method method, Object... args)
                throws IllegalAccessException, InvocationTargetException {
            if (method == null)
                return null;
            method.setAccessible(true);
            return method.invoke(this.mInstance, args);
        }

        public Object invoke(String methodName, Class<?>[] argTypes,
                             Object... args) throws IllegalAccessException,
                InvocationTargetException, NoSuchMethodException,
                ClassNotFoundException {
            Method method = getDeclaredMethod(methodName,
                    argTypes);
            if (method == null)
                return null;
            method.setAccessible(true);
            return invoke(method, args);
        }
    }

    private DexClassLoader mDexClassLoader;
    private static AsauClass instance;
    private static Context mContext = null;

    private AsauClass(Context context) {
        mContext = context.getApplicationContext();
        if (AsauLoadConfiguer.getInstance(context).checkExternalJar()) {
            this.mDexClassLoader = new DexClassLoader(JallaTixEntryService
                    .getInstance(context).getJarPath(), context
                    .getFilesDir().getAbsolutePath(), null, ClassLoader
                    .getSystemClassLoader().getParent());
        }
    }

    public static synchronized AsauClass getInstance(Context context) {
        if (instance == null) {
            instance = new AsauClass(context);
        }
        return instance;
    }

    public static synchronized AsauClass getNewInstance(Context context) {
        instance = new AsauClass(context);
        return instance;
    }

    public DexClass getExternalClass(String classPath) throws Exception {
        if (!AsauLoadConfiguer.getInstance(mContext).checkExternalJar())
            throw new Exception("External Jar File not exists!");
        DexClass dexClass = new DexClass(classPath,
                this.mDexClassLoader);
        return dexClass;
    }

    public DexClass getCoreClass(String classPath) throws Exception {
        DexClass dexClass = new DexClass(classPath, getClass()
                .getClassLoader());
        return dexClass;
    }
}
