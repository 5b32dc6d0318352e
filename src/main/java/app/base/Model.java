package app.base;

/**
 * MVP 中的数据层标记接口
 */
public interface Model {
}
