package selrolio.com.routehistory.walkthrough

import androidx.fragment.app.Fragment
import selrolio.com.routehistory.R

/**
 * クラウド説明のページ03
 */
class CloudWalkthrough03 : Fragment(R.layout.activity_cloud_walkthrouhg03)
