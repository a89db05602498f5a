/*
 * Holds a Context together with city and project result lists, which start as null; the
 * constructor stores only the context.
 */
package com.aldemex.eba.acitvity;

import android.content.Context;

import com.aldemex.eba.Model.CityResultModel;
import com.aldemex.eba.Model.ProjectResultModel;

import java.util.List;

public class CityProjectList
{
    private Context                 mContext;
    private List<CityResultModel>   citylist = null;
    private List<ProjectResultModel> projectlist = null;
    public CityProjectList(Context context)
    {
        mContext = context;
    }
}
