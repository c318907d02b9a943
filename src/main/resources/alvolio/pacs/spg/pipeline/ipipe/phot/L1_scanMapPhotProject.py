# Level 0.5 -> 1 of a photometer scan map or raster, for one camera: the level gets an entry named after it.
# The instrument's science steps are not rebuilt here: the entry is made from the level before it.
from alvolio.ia.dataset import Parameter
from alvolio.ia.pal import MapContext
from alvolio.pacs.spg.pipeline import PipelineUtils
PipelineUtils.checkPipelineVariables({"obs": None, "camera": "blue"})
level = obs.getLevel1() or MapContext()
level.set(camera, MapContext(obs.getLevel0_5()))
level.getMeta().set("script", Parameter("L1_scanMapPhotProject"))
obs.setLevel1(level)
