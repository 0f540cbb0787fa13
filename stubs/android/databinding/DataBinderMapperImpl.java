// Stand-in for the data-binding runtime: the app-level merged mapper that the data-binding compiler generates, starting from the app module's mapper.
package android.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.sina.mail.list.DataBinderMapperImpl());
    }
}
