package com.pelvalix.helper;

import com.pelvalix.entity.Resource;

/**
 * 资源记录的保存和查询（TODO: issue 3 fills it in）
 */
public class ResourceHelper {

    public Resource getResByTagAndUrl(String tag, String url) {
        return null;
    }

    public Resource findByUrl(String url) {
        return null;
    }

    public void save(Resource resource) {
    }

    public void saveOrUpdate(Resource resource) {
    }
}
